/*
 * Keeps one shared instance that records whether the launcher and client have started and holds a
 * pending scheme command, passing that command to native code once a callback is registered. Every
 * instance method locks the same object.
 */
package com.netease.z3.android;

import com.netease.neox.NativeInterface;

public class SchemeCommandManager {
    private static SchemeCommandManager m_instance = null;
    private Boolean m_launcher_started = false;
    private Boolean m_client_started = false;
    private String m_scheme_command = null;
    private boolean m_has_scheme_command_callback = false;

    public static SchemeCommandManager getInstance() {
        if (m_instance == null) {
            m_instance = new SchemeCommandManager();
        }
        return m_instance;
    }

    protected SchemeCommandManager() {
    }

    public synchronized Boolean isLauncherStarted() {
        return m_launcher_started;
    }

    public synchronized void setLauncherStarted() {
        m_launcher_started = true;
    }

    public synchronized Boolean isClientStarted() {
        return m_client_started;
    }

    public synchronized void setClientStarted() {
        m_client_started = true;
    }

    public synchronized void setHasCallback(Boolean has_callback) {
        m_has_scheme_command_callback = has_callback;
    }

    public synchronized void setSchemeCommand(String command) {
        m_scheme_command = command;
    }

    /**
     * Delivers the stored command at most once, because it is cleared after the native call.
     * Without a registered callback, the command stays queued for a later call.
     */
    public synchronized void handleSchemeCommand() {
        if (m_has_scheme_command_callback && m_scheme_command != null) {
            NativeInterface.NativeNotifySchemeCommand(m_scheme_command);
            m_scheme_command = null;
        }
    }
}
