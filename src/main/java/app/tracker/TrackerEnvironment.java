package app.tracker;

import z6.g_2;

public enum TrackerEnvironment {
    DEVELOPMENT, STAGING, PRODUCTION;

    private String endpoint;
    private String namespace = Tracker.class.getSimpleName();
    private g_2 protocol = g_2.HTTPS;
    private z6.c_2 httpMethod = z6.c_2.POST;
    private e7.b_2 logLevel = e7.b_2.VERBOSE;

    static {
        DEVELOPMENT.namespace = Tracker.class.getSimpleName() + " Development";
        DEVELOPMENT.endpoint = "collector.example";

        STAGING.namespace = Tracker.class.getSimpleName() + " Staging";
        STAGING.endpoint = "collector.example";

        PRODUCTION.namespace = Tracker.class.getSimpleName();
        PRODUCTION.endpoint = "snowplow-mobile.wogaa.sg";
        PRODUCTION.logLevel = e7.b_2.ERROR;
    }



    public String getEndpoint() {
        return endpoint;
    }

    public e7.b_2 getLogLevel() {
        return logLevel;
    }

    public z6.c_2 getHttpMethod() {
        return httpMethod;
    }

    public String getNamespace() {
        return namespace;
    }

    public g_2 getProtocol() {
        return protocol;
    }
}
