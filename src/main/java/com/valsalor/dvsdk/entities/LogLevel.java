package com.valsalor.dvsdk.entities;

/** How much a log message matters. */
public enum LogLevel {
    DEBUG,
    INFO,
    ERROR
}
