/*
 * Resolves a non-empty list of Response2 steps in order, stopping at the first failed outcome and
 * returning it, or returning the last step's outcome when all succeed.
 */
package app.reflect;

import java.util.List;

public class ResponseChain implements Response2
{
    private final List<Response2> responses;

    public ResponseChain(List<Response2> responses)
    {
        if(responses.isEmpty()) {
            throw new IllegalStateException(StringDecoder.decodeName("", (char) (ConstantSourceB.getConstantA()^0xba093e9f), (char) (CharKeyA.getConstantC()^0xaa995516)));
        }
        else {
            // The caller's list is kept by reference, so later changes to it affect resolve.
            this.responses = responses;
        }
    }

    @Override
    public Response3 resolve()
    {
        Response3 lastOutcome = null;

        for (Response2 response : responses) {
            lastOutcome = response.resolve();

            if(!lastOutcome.isSuccess()) {
                break;
            }
        }
        return lastOutcome;
    }
}
