/*
 * Checked exception that carries only a message string.
 */
package com.zalsalix.onedrv.onedrive.Exception;

public class ApiErrorException extends Exception {
    public ApiErrorException(String message) {
        super(message);
    }
}
