package app.reflect;

import com.assaabloy.mobilekeys.endpointApi.dto.AkeCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.Personalize;
import com.assaabloy.mobilekeys.endpointApi.dto.PollForMoreData;
import com.assaabloy.mobilekeys.endpointApi.dto.RunCdmSession;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommandType;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is responsible for parsing a JSON string into a SetupCommand object using the Gson library.
 *
 */
public class SetupCommandParser {
    private static final String DECODED_NAME = StringDecoder.decodeName("", (char) (ConstantSourceB.getConstantA() ^ 0xBA093ED3), (char) (ConstantSourceC.getConstantB() ^ 0x4CDEF9A4));

    private static final Map<SetupCommandType, Class<? extends SetupCommand>> COMMAND_CLASSES = new HashMap<>();

    static {
        COMMAND_CLASSES.put(SetupCommandType.PERSONALIZE, Personalize.class);
        COMMAND_CLASSES.put(SetupCommandType.CDM, RunCdmSession.class);
        COMMAND_CLASSES.put(SetupCommandType.POLL, PollForMoreData.class);
        COMMAND_CLASSES.put(SetupCommandType.AKE, AkeCommand.class);
    }

    private SetupCommandParser() {
        // Non instantiable
    }

    /**
     * Parses the provided JSON string into a SetupCommand object.
     *
     * @param jsonString The JSON string to be parsed.
     * @return A SetupCommand object representing the parsed JSON data.
     * @throws IllegalArgumentException If the command type is not recognized.
     */
    public static SetupCommand parseSetupCommand(String jsonString) {
        SetupCommandType commandType = parseCommandType(jsonString);
        Class<? extends SetupCommand> commandClass = COMMAND_CLASSES.get(commandType);
        if (commandClass != null) {
            return new Gson().fromJson(jsonString, commandClass);
        }
        throw new IllegalArgumentException(StringDecoder.decodeNameWide("", (char) (ConstantSourceC.getConstantB() ^ 0x4CDEF93B), (char) (ConstantSourceB.getConstantA() ^ 0xBA093E25), (char) (ConstantSourceB.getConstantA() ^ 0xBA093EB9)) + commandType);
    }

    /**
     * Reads the command type from a field of the JSON object.
     *
     * @param jsonString The JSON string containing the command and associated data.
     * @return The SetupCommandType enum value corresponding to the command type found in the JSON.
     */
    private static SetupCommandType parseCommandType(final String jsonString) {
        return SetupCommandType.valueOf(new JsonParser()
                .parse(jsonString)
                .getAsJsonObject()
                .get(StringDecoder.decodeNameWide("", (char) (ConstantSourceC.getConstantB() ^ 0x4CDEF963), (char) (ConstantSourceB.getConstantA() ^ 0xBA093E65), (char) (CharKeyA.getConstantC() ^ 0xAA995512)))
                .getAsString());
    }
}
