/*
 * Contract of an applet session; AppletSession in SeosConnection implements it, with reSelect
 * sending a fresh OPEN SESSION and close doing nothing once closed.
 */
package com.assaabloy.seos.access;

import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.domain.SelectionResult;

/** A session with the secure element's key applet. */
public interface Session {
    <T> CommandResult<T> execute(Command<T> command);

    void reSelect(SessionParameters sessionParameters) throws SessionException;

    SelectionResult selectionResult();

    boolean isOpen();

    void close();
}
