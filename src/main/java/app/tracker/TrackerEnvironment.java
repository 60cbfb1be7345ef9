/*
 * Lists the deployment targets and the settings each one gives the tracker. The field initializers
 * give every constant HTTPS, POST and verbose logging. The static block then gives each constant
 * its own namespace and lowers production logging to errors only.
 */
package app.tracker;

import com.snowplowanalytics.snowplow.tracker.emitter.HttpMethod;
import com.snowplowanalytics.snowplow.tracker.emitter.RequestSecurity;
import com.snowplowanalytics.snowplow.tracker.utils.LogLevel;

public enum TrackerEnvironment {
    DEVELOPMENT, STAGING, PRODUCTION;

    private String namespace = Tracker.class.getSimpleName();
    private RequestSecurity protocol = RequestSecurity.HTTPS;
    private HttpMethod httpMethod = HttpMethod.POST;
    private LogLevel logLevel = LogLevel.VERBOSE;

    static {
        // For example, DEVELOPMENT becomes "Tracker Development", while PRODUCTION keeps the plain
        // "Tracker".
        DEVELOPMENT.namespace = Tracker.class.getSimpleName() + " Development";

        STAGING.namespace = Tracker.class.getSimpleName() + " Staging";

        PRODUCTION.namespace = Tracker.class.getSimpleName();
        PRODUCTION.logLevel = LogLevel.ERROR;
    }



    public LogLevel getLogLevel() {
        return logLevel;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public String getNamespace() {
        return namespace;
    }

    public RequestSecurity getProtocol() {
        return protocol;
    }
}
