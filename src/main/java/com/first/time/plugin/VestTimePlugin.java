package com.first.time.plugin;

import com.android.build.gradle.AppExtension;
import com.android.build.gradle.api.ApplicationVariant;
import com.first.time.plugin.task.VestInsertTask;
import com.first.time.plugin.task.VestMappingTask;
import com.first.time.plugin.utils.StringUtil;

import org.gradle.api.Action;
import org.gradle.api.GradleException;
import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.tasks.TaskContainer;

public class VestTimePlugin implements Plugin<Project> {

    @Override
    public void apply(Project project) {
        if (!project.getPlugins().hasPlugin("com.android.application")) {
            throw new GradleException("Android Application plugin required");
        }
        VestExtension.create(project);
        AppExtension android = (AppExtension) project.getExtensions().getByName("android");

        project.afterEvaluate(new Action<Project>() {
            @Override
            public void execute(Project project) {

                VestExtension vestExtension = (VestExtension) project.getExtensions().findByName(VestExtension.NAME);

                android.getApplicationVariants().all(new Action<ApplicationVariant>() {
                    @Override
                    public void execute(ApplicationVariant variant) {
                        createMappingTask(project, variant,vestExtension);


                    }

                });
            }
        });

    }

    /**
     * 创建映射task
     */
    private void createMappingTask(Project project, ApplicationVariant variant,VestExtension vestExtension) {

        TaskContainer taskContainer = project.getTasks();
        String variantName = StringUtil.capitalize(variant.getName());
        String taskName = "vest" + variantName;
        VestMappingTask vestTimeTask;

        if (taskContainer.findByName(taskName) == null) {
            vestTimeTask = taskContainer.create(taskName, VestMappingTask.class);
        } else {
            vestTimeTask = (VestMappingTask)taskContainer.getByName(taskName);
        }
        vestTimeTask.setScope(project, vestExtension);
        Task assetsTask = taskContainer.getByName("generate" + variantName + "Assets");
        assetsTask.dependsOn(vestTimeTask);
    }

    /**
     * 创建插入task
     */
    private void createInsertTask(Project project, ApplicationVariant variant) {

        TaskContainer taskContainer = project.getTasks();
        String variantName = StringUtil.capitalize(variant.getName());
        String taskName = "vest" + variantName;
        VestInsertTask vestTimeTask;

        if (taskContainer.findByName(taskName) == null) {
            vestTimeTask = taskContainer.create(taskName, VestInsertTask.class);
        } else {
            vestTimeTask = (VestInsertTask)taskContainer.getByName(taskName);
        }
        vestTimeTask.setScope(project, variant);
        Task packageTask = taskContainer.getByName("package" + variantName);
        packageTask.dependsOn(vestTimeTask);
        Task bundleTask = taskContainer.getByName("package" + variantName + "Bundle");
        bundleTask.dependsOn(vestTimeTask);
    }
}
