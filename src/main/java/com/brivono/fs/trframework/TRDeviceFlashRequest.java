/*
 * Describes one firmware flash of a device and carries its progress. A firmware set's images get
 * one on/off flag each in imagesToFlash, and every flag starts off. validateInputs rejects a
 * request with no flag set. validateForBroker then checks the product code and copies the flagged
 * images, in firmware-set order and sometimes reversed, into selectedImages. Progress is tracked
 * in state, the running flag and the per-image progress list, and complete() records the result.
 * The whole request is carried across Parcels as JSON through converter.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Contains methods and properties for managing status and settings for flashing firmware onto a device
 *
 */
public final class TRDeviceFlashRequest extends DKOperationRequest
{
    /**
     * Converts the request to and from JSON; writeToParcel and CREATOR both go through it.
     */
    static final ParcelJsonSerializer<TRDeviceFlashRequest> converter = new ParcelJsonSerializer<TRDeviceFlashRequest>() {
        @Override
        TRDeviceFlashRequest fromJson(JSONObject json) {
            TRDeviceFlashRequest requestInfo = new TRDeviceFlashRequest();

            // The no-argument constructor had no firmware set, so no selections exist yet; each
            // field is filled only from the JSON.
            requestInfo.device = TRDevice.fromJsonKey(json, "device");

            JSONObject tempJson = JsonUtils.getJsonObject(json, "firmwareSet");
            if (tempJson != null) {
                requestInfo.firmwareSet = TRFirmwareSet.jsonSerializer.fromJson(tempJson);
            }

            requestInfo.imagesToFlash.clear();
            JSONArray imagesToFlash = JsonUtils.getJsonArray(json, "imagesToFlash");
            if (imagesToFlash != null) {
                ArrayList<Boolean> selections = JsonUtils.toBooleanList(imagesToFlash);
                if (selections != null) {
                    requestInfo.imagesToFlash.addAll(selections);
                }
            }

            tempJson = JsonUtils.getJsonObject(json, "auth");
            if (tempJson != null) {
                requestInfo.authentication = DKOperationAuthentication.serializer.fromJson(tempJson);
            }

            requestInfo.postFlashTimeout = JsonUtils.getLong(json, "postFlashTimeout");
            requestInfo.postFlashDiscoveryDelay = JsonUtils.getLong(json, "postFlashDiscoveryDelay");

            // A missing state key reads as -1, which fromOrdinal maps to null; getState later
            // turns that null into NotStarted.
            requestInfo.state = State.fromOrdinal(JsonUtils.getInt(json, "state", -1));

            requestInfo.imageProgress.clear();
            ArrayList<TRFlashImageProgress> progressList = TRFlashImageProgress.listFromJson(json, "imageProgress");
            requestInfo.imageProgress.addAll(progressList);

            return requestInfo;
        }

        @Override
        JSONObject toJson(TRDeviceFlashRequest obj) {
            JSONObject json = new JSONObject();

            TRDevice deviceObj = obj.device;
            if (deviceObj != null)
                JsonUtils.put(json, "device", deviceObj.toJson());

            if (obj.firmwareSet != null) {
                JsonUtils.put(json, "firmwareSet", TRFirmwareSet.jsonSerializer.toJson(obj.firmwareSet));
            }

            JsonUtils.putList(json, "imagesToFlash", obj.imagesToFlash);

            JsonUtils.put(json, "postFlashTimeout", obj.postFlashTimeout);
            JsonUtils.put(json, "postFlashDiscoveryDelay", obj.postFlashDiscoveryDelay);

            // The state is stored by ordinal, so reordering the State constants would change how
            // saved requests read back.
            if (obj.state != null) {
                JsonUtils.put(json, "state", obj.state.ordinal());
            }

            DKOperationAuthentication auth = obj.authentication;
            if (auth != null) {
                JsonUtils.put(json, "auth", DKOperationAuthentication.serializer.toJson(auth));
            }

            ArrayList<JSONObject> imageProgress = new ArrayList<>();
            for (TRFlashImageProgress progress : obj.imageProgress) {
                imageProgress.add(progress.toJsonObject());
            }
            JsonUtils.putList(json, "imageProgress", imageProgress);

            return json;
        }
    };

    /**
     * Marks the request Complete, with err possibly null, and stamps endTime in epoch
     * milliseconds. It leaves startTime untouched and clears the time metrics of each image's
     * progress entry.
     */
    void complete(TRError err) {
        state = State.Complete;
        completionError = err;

        endTime = System.currentTimeMillis();

        for (TRFlashImageProgress imageProgress: this.imageProgress) {
            imageProgress.resetTimeMetrics();
        }
    }

    /**
     * Indicates whether the flash request is currently running
     * @return True if the flash request is currently running, otherwise false
     */
    synchronized boolean isRunning() {
        // Synchronized together with setRunning, so a flag written on one thread is seen by a
        // reader on another.
        return running;
    }

    /**
     * Gets the image selections
     * @return A list of true/false values indicating whether the image at the same index in the firmwareSet is being flashed
     */
    public ArrayList<Boolean> getImagesToFlash() {
        // Returns a copy, so changes to the result do not affect the request; toggleImageSelection
        // is the way to change a selection.
        return new ArrayList<Boolean>(imagesToFlash);
    }

    /**
     * Toggles whether or not the image at the specified index will be flashed
     *
     * @param imageIndex    Index of the image in the firmware set
     * @param enable        Selects whether this image will be flashed
     */
    public void toggleImageSelection(int imageIndex, boolean enable) {
        // An index outside the selection list is ignored silently, for example index 3 when the
        // set has three images.
        if (imageIndex >= 0 && imageIndex < imagesToFlash.size()) {
            imagesToFlash.set(imageIndex, enable);
        }
    }

    /**
     * Checks that at least one firmware image is selected, then validates the base inputs.
     *
     * @return Return implementation from base class
     */
    @Override
    protected TRError validateInputs() {
        // A null entry counts as not selected. Only when at least one image is on do the base
        // class checks run.
        boolean hasImages = false;
        for(Boolean b: imagesToFlash) {
            if ((b != null) && b) {
                hasImages = true;
                break;
            }
        }
        if (!hasImages) {
            return TRError.invalidInput("request", "No firmware images selected");
        }
        return super.validateInputs();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        converter.writeToParcel(this, dest, flags);
    }

    /**
     * Creator required by Parcelable
     */
    public static final Parcelable.Creator<TRDeviceFlashRequest> CREATOR = new Parcelable.Creator<TRDeviceFlashRequest>()
    {
        public TRDeviceFlashRequest createFromParcel(Parcel source)
        {
            return converter.fromParcel(source);
        }

        public TRDeviceFlashRequest[] newArray(int size)
        {
            return new TRDeviceFlashRequest[size];
        }
    };


    /**
     * Identifies the stage the flash request is in
     */
    public enum State {
        NotStarted,
        Prepare,
        FlashImages,
        Finish,
        Complete;

        /**
         * Returns null for an ordinal with no constant, for example -1.
         */
        static State fromOrdinal(int ordinal) {
            for (State state :  State.values()) {
                if (state.ordinal() == ordinal) {
                    return state;
                }
            }
            return null;
        }
    }

    /**
     * Built through the no-argument constructor, so no authentication is attached. The device and
     * firmware set are set directly, and initImageSelection runs again to size the selections to
     * the set.
     */
    @Deprecated
    public static TRDeviceFlashRequest requestWithFirmwareSet(TRFirmwareSet firmwareSet, TRDevice device) {
        TRDeviceFlashRequest request = new TRDeviceFlashRequest();

        request.device = device;
        request.firmwareSet = firmwareSet;
        request.initImageSelection();

        return request;
    }

    public static TRDeviceFlashRequest requestWithFirmwareSet(TRFirmwareSet firmwareSet, TRDevice device,
            DKOperationAuthentication auth) {
        return new TRDeviceFlashRequest(device, firmwareSet, auth);
    }

    /**
     * One flag per image of firmwareSet, by index; initImageSelection sizes the list to the set
     * and starts every flag false.
     */
    final ArrayList<Boolean> imagesToFlash = new ArrayList<>();

    TRFirmwareSet firmwareSet;
    /**
     * Defaults to 300000 (5*60*1000) from initImageSelection, and is overwritten when read from
     * JSON.
     */
    long postFlashTimeout;
    /**
     * Defaults to 20000 (20*1000) from initImageSelection.
     */
    long postFlashDiscoveryDelay;
    private boolean running;

    State state = State.NotStarted;
    Long startTime;
    Long endTime;
    TRError completionError;

    /**
     * Unlike imagesToFlash, getImageProgress returns this list itself, not a copy.
     */
    final ArrayList<TRFlashImageProgress> imageProgress = new ArrayList<>();
    int currentImageIndex = 0;
    /**
     * Filled by validateForBroker with the images to flash, in flash order.
     */
    final ArrayList<TRFirmwareImage> selectedImages = new ArrayList<>();

    TRFramework.TRErrorDelegate errorDelegate;

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    ///
    /// Lifetime
    ///
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    TRDeviceFlashRequest() {
        super(null, null);
        initImageSelection();
    }

    private TRDeviceFlashRequest(TRDevice device, TRFirmwareSet firmwareSet, DKOperationAuthentication auth) {
        super(device, auth);

        // The firmware set must be assigned before initImageSelection, or the selection list would
        // be left empty.
        this.firmwareSet = firmwareSet;
        initImageSelection();
    }

    private void initImageSelection() {
        postFlashTimeout = 5 * 60 * 1000; // default to 5 minutes
        postFlashDiscoveryDelay = 20 * 1000; // default to 20 seconds

        // Every image starts unselected, so validateInputs fails until at least one image is
        // switched on.
        imagesToFlash.clear();
        if (firmwareSet != null) {
            ArrayList<TRFirmwareImage> images = firmwareSet.getImages();
            if (images != null) {
                for (int i=0; i<images.size(); i++) {
                    imagesToFlash.add(false);
                }
            }
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    ///
    /// Running State
    ///
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    synchronized void setRunning(boolean val) {
        running = val;
    }

    /**
     * Returns an error on a product mismatch and null on success. Requires a non-null firmwareSet
     * and at least as many selection flags as the set has images.
     */
    TRError validateForBroker(TRBrokerConfig brokerConfig) {
        // Cleared first so a repeated validation does not append the same images twice.
        selectedImages.clear();

        // Make sure the firmware set's product matches the broker's product
        String setProduct = firmwareSet.getProduct();
        String brokerProduct = brokerConfig.getProduct();
        // Objects.equals treats two null product codes as a match.
        if (!java.util.Objects.equals(setProduct, brokerProduct)) {
            return TRError.invalidInput(
                    "firmwareSet",
                    String.format(
                            Locale.US,
                            "Product code does not match.  Attempting to flash product code %s onto broker product %s",
                            setProduct,
                            brokerProduct));
        }

        // Build our list of firmware images based on which ones the user selected
        final ArrayList<TRFirmwareImage> images = firmwareSet.getImages();
        // For example, with images A, B and C and flags true, false, true, this step gives A and
        // C.
        for (int i=0; i<images.size(); i++) {
            Boolean shouldFlash = imagesToFlash.get(i);
            if (shouldFlash != null && shouldFlash) {
                selectedImages.add(images.get(i));
            }
        }

        // Some brokers need their firmware images flashed in reverse order.
        // A single image is left alone.
        if (selectedImages.size() > 1 && firmwareSet.matchesBrokerConfig(brokerConfig)) {
            Collections.reverse(selectedImages);
        }

        return null;
    }

    ArrayList<TRFirmwareImage> getSelectedImages() {
        return selectedImages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public State getState() {
        // Maps a null state, for example after JSON without a state key, to NotStarted and stores
        // it.
        if (state == null) {
            state = State.NotStarted;
        }

        return state;
    }
    public TRError getCompletionError()
    {
        return completionError;
    }
    public Long getEndTime()
    {
        return endTime;
    }
    public TRFirmwareSet getFirmwareSet()
    {
        return firmwareSet;
    }
    public ArrayList<TRFlashImageProgress> getImageProgress()
    {
        return imageProgress;
    }
    public Long getStartTime()
    {
        return startTime;
    }
}
