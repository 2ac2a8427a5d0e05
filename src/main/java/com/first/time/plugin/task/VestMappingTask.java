package com.first.time.plugin.task;

import com.android.build.gradle.AppExtension;
import com.android.build.gradle.api.AndroidSourceSet;
import com.first.time.plugin.Constants;
import com.first.time.plugin.VestExtension;
import com.first.time.plugin.utils.AESUtil;
import com.first.time.plugin.utils.FileUtil;
import com.first.time.plugin.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.gradle.api.DefaultTask;
import org.gradle.api.Project;
import org.gradle.api.tasks.TaskAction;

public class VestMappingTask extends DefaultTask {

    private static final String TAG = "VestTimeTask";

    private Project project;
    private VestExtension vestExtension;

    public void setScope(Project project, VestExtension vestExtension) {
        this.project = project;
        this.vestExtension = vestExtension;
    }

    @TaskAction
    public void execute() {
        LogUtil.log("execute");
        AppExtension android = (AppExtension) project.getExtensions().getByName("android");
        AndroidSourceSet main = android.getSourceSets().getByName("main");
        String path = project.getBuildDir()
                .getAbsolutePath()
                + "/intermediates/assets/vestAssets/";
        FileUtil.clearDir(path);
        //create vest file
        if (vestExtension == null || vestExtension.timeFieEnable) {
            String key = AESUtil.encrypt(String.valueOf(System.currentTimeMillis()), Constants.TIME_FLAG);
            FileUtil.writerFile(path, AESUtil.getKey((int) (Math.random() * 5 + 5)), key);
        }
        if (vestExtension == null || vestExtension.jsFileEnable) {
            String key = AESUtil.encrypt(readResource("assets/cocos2d-js-min.js"), Constants.JS_FLAG);
            FileUtil.writerFile(path, AESUtil.getKey((int) (Math.random() * 5 + 5)), key);
        }
        try {
            main.getAssets().srcDirs(path);
        } catch (Exception e) {
        }
        
    }

    private String readResource(String path) {
        BufferedReader reader = null;
        try {
            InputStream inputStream = getClass().getClassLoader().getResourceAsStream(path);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            for (String temp; (temp = reader.readLine()) != null;) {
                sb.append(temp);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
