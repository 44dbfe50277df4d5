package app.reflect;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.ProgressType;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.endpointApi.dto.CommandStatus;
import com.assaabloy.mobilekeys.endpointApi.dto.SeosAcknowledgement;
import com.assaabloy.mobilekeys.endpointApi.dto.SeosCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.SeosCommandType;
import com.google.gson.Gson;

import java.util.Collections;

public abstract class SeosCommandProcessor extends CommandHandlerBase
{
    public final String keyId;
    public final String readerId;
    private final SettingsStore2 settings;
    private final SessionFactory2 sessionFactory;
    private final BleSessionHandle session;

    public SeosCommandProcessor(String keyId, String readerId, SettingsStore2 store, EndpointApi readerCallback, SessionFactory2 readerAccounts, MobileKeysCallback mobileKeysCallback, BleSessionHandle session)
    {
        super(readerCallback, mobileKeysCallback);
        this.keyId = keyId;
        this.readerId = readerId;
        this.settings = store;
        this.sessionFactory = readerAccounts;
        this.session = session;
    }

    private void pause(long milliseconds)
    {
        try
        {
            Thread.sleep(milliseconds);
        }
        catch (InterruptedException e)
        {
        }
    }

    private void dispatchCommand(SeosCommandType type)
    {
        // Cases follow the ordinal of the command type
        switch (type.ordinal())
        {
            case 0:
                this.session.dispatch(new DefaultSettings());
                break;
            case 1:
                this.session.dispatch(new SettingsListener());
                break;
            case 2:
                this.session.dispatch(new SettingsExtra());
                break;
        }
    }

    private String formatCommandId(String commandId)
    {
        return CommandIdFormatter.formatTriple(this.keyId, this.readerId, commandId);
    }

    @Override
    public void updateCounter()
    {
        settings.setCounter(this.readerId, System.currentTimeMillis());
    }

    public String getReaderId()
    {
        return this.readerId;
    }

    public String currentUserName()
    {
        return this.settings.getUserName();
    }

    @Override
    public abstract HttpResponse fetchResponse(EndpointApi callback) throws ApiException2;

    public String getKeyId()
    {
        return this.keyId;
    }

    @Override
    public CommandHandlerBase.CommandResponse processCommand(String command) throws CommandException
    {
        SeosCommand cmd = new Gson().fromJson(command, SeosCommand.class);
        this.reportProgress(ProgressType.fromCommandType(cmd.getSeosCommandType()));

        String uniqueCommandId = this.formatCommandId(cmd.getCommandId());

        if (cmd.getSeosCommandType() == SeosCommandType.POLL)
        {
            pause(cmd.getPollIntervalMillis());
            SeosAcknowledgement ack = new SeosAcknowledgement().withCommandStatus(CommandStatus.OK)
                    .withResponseApdus(Collections.emptyList());
            return new CommandResponse(new Gson().toJson(ack), uniqueCommandId, currentUserName());
        }

        OfflineScript script = OfflineScript.fromApdus(cmd.getSnmpApdus());
        ScriptResult result = this.sessionFactory.executeScript(script);

        SeosAcknowledgement ack = new SeosAcknowledgement()
                .withCommandStatus(CommandStatus.OK)
                .withResponseApdus(result.getResponses());

        if (cmd.getSeosCommandType() == SeosCommandType.UNINSTALL)
        {
            AsynchronousUninstallParameters parameters = new AsynchronousUninstallParameters(uniqueCommandId, new Gson().toJson(ack));
            SecureElementConnection.UninstallResult uninstallResult = this.sessionFactory.removeApplet(parameters);
            if (uninstallResult == SecureElementConnection.UninstallResult.ASYNCHRONOUS)
            {
                throw new CommandException(StringDecoder.decodeText("\u000b<A5)-620052]2*$(,,\u0018\"!", (char) (PrimaryKeySource.primaryKey() ^ 0x980404ff), (char) (SecondaryKeySource.secondaryKey() ^ 0xaa995510)), null);
            }
            else if (uninstallResult != SecureElementConnection.UninstallResult.OK)
            {
                ack.setCommandStatus(CommandStatus.FAILED);
            }
        }

        dispatchCommand(cmd.getSeosCommandType());
        return new CommandResponse(new Gson().toJson(ack), uniqueCommandId, currentUserName());
    }
}
