/*
 * Single callback that receives a name and a zones string to write.
 */
package com.aldeza.camera.interfaces;

public interface ILocationResponse {
    void writeData(String name, String zones);
}
