/*
 * Stand-in for the LINE Game SDK (Trident, a sign-in service that is not here): the settings the
 * SDK is initialised with.
 */
package com.linecorp.trident.android.binding;

public class TridentConfiguration {
    String applicationIdentifier;
    private DebugLevel debugLevel;
    private Phase phase;
    private TridentLanguage language;
    private final NetworkConfiguration network = new NetworkConfiguration();

    public TridentConfiguration(String applicationIdentifier) {
        this.applicationIdentifier = applicationIdentifier;
    }

    public void setDebugLevel(DebugLevel debugLevel) {
        this.debugLevel = debugLevel;
    }

    public void setApplicationPhase(Phase phase) {
        this.phase = phase;
    }

    public void setApplicationIdentifier(String applicationIdentifier) {
        this.applicationIdentifier = applicationIdentifier;
    }

    public NetworkConfiguration networkConfiguration() {
        return network;
    }

    public void setUILanguage(TridentLanguage language) {
        this.language = language;
    }

    @Override
    public String toString() {
        return "{app:" + applicationIdentifier + " phase:" + phase + " debug:" + debugLevel + " language:" + language
                + " timeout:" + network.timeout + "}";
    }

    public static class NetworkConfiguration {
        private int timeout;

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }
    }
}
