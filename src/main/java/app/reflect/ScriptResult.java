/*
 * Wraps the secure element's answers to an offline script and, on each request, converts them into
 * hex strings in their original order.
 */
package app.reflect;

import com.assaabloy.seos.access.apdu.ApduResult;

import java.util.ArrayList;
import java.util.List;

/** The secure element's answers to an offline script. */
public final class ScriptResult {
    private final List<ApduResult> results;

    public ScriptResult(List<ApduResult> results) {
        // The list is kept as given, so later changes by the caller show through.
        this.results = results;
    }

    /** The answers as hex, in order. */
    public List<String> getResponses() {
        List<String> responses = new ArrayList<>(results.size());
        for (ApduResult result : results) {
            responses.add(result.toHexString());
        }
        return responses;
    }
}
