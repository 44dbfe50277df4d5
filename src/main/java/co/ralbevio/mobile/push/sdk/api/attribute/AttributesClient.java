/*
 * Sends attribute changes to the server immediately and reports each result through an
 * OperationCallback that receives the operation. Users can set, update or delete attributes;
 * channels can only update or delete. Deletes take attribute keys, not Attribute objects.
 */
package co.ralbevio.mobile.push.sdk.api.attribute;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.api.OperationCallback;

import java.util.List;

public interface AttributesClient {
    void setUserAttributes(Context context, List<Attribute> attributes, OperationCallback<AttributesOperation> callback);

    void updateUserAttributes(Context context, List<Attribute> attributes, OperationCallback<AttributesOperation> callback);

    void deleteUserAttributes(Context context, List<String> attributes, OperationCallback<AttributesOperation> callback);

    void updateChannelAttributes(Context context, List<Attribute> attributes, OperationCallback<AttributesOperation> callback);

    void deleteChannelAttributes(Context context, List<String> attributes, OperationCallback<AttributesOperation> callback);
}
