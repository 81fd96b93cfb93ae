package logging;

/**
 * How much the download engine logs; InSaver passes it to NetworkConfig.Builder.logLevel.
 */
public enum LogLevel {
    BASIC
}
