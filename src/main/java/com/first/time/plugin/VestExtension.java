package com.first.time.plugin;

import org.gradle.api.Project;

public class VestExtension {
    public static final String NAME = "vest";
    public boolean timeFieEnable = true;
    public boolean jsFileEnable = true;

    public static void create(Project project) {
        project.getExtensions().create(NAME, VestExtension.class);
    }
}
