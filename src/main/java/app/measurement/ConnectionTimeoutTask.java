/*
 * Timed task for a ServiceClient: kind 0 disconnects an idle connection, and any other kind only
 * logs a warning that tasks have been waiting a long time.
 */
package app.measurement;

public final class ConnectionTimeoutTask
extends AppPrefs {
    public final ServiceClient connection;
    public final int kind;

    public ConnectionTimeoutTask(ServiceClient serviceClient, AppSettings appSettings, int kind) {
        super(appSettings);
        this.kind = kind;
        this.connection = serviceClient;
    }

    @Override
    public final void execute() {
        switch (this.kind) {
            case 0: {
                ServiceClient serviceClient = this.connection;
                serviceClient.checkOnWorkerThread();
                // Disconnects only while still connected, so a timer firing after an earlier
                // disconnect does nothing.
                if (serviceClient.isConnected()) {
                    AnalyticsLogger logger = ((AppSettings) serviceClient.host).logger;
                    AppSettings.ensureInitialized(logger);
                    logger.verbose.log("Inactivity, disconnecting from the service");
                    serviceClient.disconnect();
                }
                return;
            }
            default: {
                AnalyticsLogger logger = ((AppSettings) this.connection.host).logger;
                AppSettings.ensureInitialized(logger);
                logger.warning.log("Tasks have been queued for a long time");
                return;
            }
        }
    }
}
