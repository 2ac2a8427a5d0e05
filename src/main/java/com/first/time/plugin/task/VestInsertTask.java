package com.first.time.plugin.task;

import com.android.build.gradle.api.ApplicationVariant;
import com.first.time.plugin.utils.FileUtil;
import com.first.time.plugin.utils.LogUtil;
import com.first.time.plugin.utils.StringUtil;
import com.first.time.plugin.utils.ZipUtil;

import java.io.File;

import org.gradle.api.DefaultTask;
import org.gradle.api.Project;
import org.gradle.api.tasks.TaskAction;

public class VestInsertTask extends DefaultTask {

    private static final String TAG = "VestTimeTask";

    private Project project;
    private ApplicationVariant variant;

    public void setScope(Project project, ApplicationVariant variant) {
        this.project = project;
        this.variant = variant;
    }

    @TaskAction
    public void execute() {
        LogUtil.log("execute");
        String mergeAssetsPath = project.getBuildDir()
                .getAbsolutePath() + "/intermediates/assets/" + variant.getName() + "/merge" + StringUtil.capitalize(variant.getName()) + "Assets/";
        long currentTime = System.currentTimeMillis();
        String data = String.valueOf(currentTime);
        File file = FileUtil.writerFile(mergeAssetsPath, "system.property", data);
        try {
            String timeJarPath = project.getBuildDir()
                    .getAbsolutePath() + "/intermediates/compressed_assets/" + variant.getName() + "/out/assets/";
            File zip = new File(timeJarPath + "system.property.jar");
            ZipUtil.zip(file, zip, "assets/");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("execute error: " + e);
        }
    }

}
