// Stand-in for the DataFinder AppLog SDK's logger hook: the SDK hands its own messages to it.
package com.bytedance.applog;

public interface ILogger {
    void log(String message, Throwable error);
}
