/*
 * An immutable record of a device audio file's path, name and duration; Serializable lets it go
 * into Intent extras and Bundles.
 */
package com.lanbera.entities;

import java.io.Serializable;

/**
 * An audio file on the device, as the music browser lists it.
 */
public class FileEntity implements Serializable {
    private final String path;
    private final String name;
    private final int duration;

    public FileEntity(String path, String name, int duration) {
        this.path = path;
        this.name = name;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public int getDuration() {
        return duration;
    }
}
