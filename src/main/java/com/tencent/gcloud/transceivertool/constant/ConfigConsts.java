package com.tencent.gcloud.transceivertool.constant;

public class ConfigConsts {
    /** A task runs at most this many times; the next run discards it. */
    public static final int MAX_EXECUTE_COUNT = 3;
    /** Probes per target (Boce allows 1..100, Tracert 1..10); five fit in ping's one-second deadline at 0.2 s. */
    public static final int DEFAULT_PING_COUNT = 5;
    /** Ping payload in bytes (Tracert allows 1..64). */
    public static final int DEFAULT_PING_SIZE = 32;
    /** Tracert probes TTL 1 .. maxHops-1 (allowed 1..32). */
    public static final int DEFAULT_TRACERT_MAX_HOP = 30;
    /** Tracert method 1 stops at the first silent hop; the others mark it "***" and go on. */
    public static final int DEFAULT_TRACERT_METHOD = 1;
}
