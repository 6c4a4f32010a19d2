// A small stand-in for the Getui push SDK's debug logger interface, written for this app.
package com.igexin.sdk;

public interface IUserLoggerInterface {
    void log(String message);
}
