package com.first.time.plugin;

import java.io.File;
import java.util.Collections;

import org.gradle.api.Action;
import org.gradle.api.Task;
import org.gradle.api.internal.project.ProjectInternal;
import org.gradle.testfixtures.ProjectBuilder;

/**
 * Stand-in for the Gradle launcher: evaluates the build.gradle of the folder
 * in args[0], then runs the actions of the tasks named after it.
 */
public class ExampleRunner {

    public static void main(String[] args) {
        // The cast gives access to evaluate(), which configures the project as a real build would.
        ProjectInternal project = (ProjectInternal) ProjectBuilder.builder().withProjectDir(new File(args[0])).build();
        project.apply(Collections.singletonMap("from", "build.gradle"));
        project.evaluate();
        for (int i = 1; i < args.length; i++) {
            Task task = project.getTasks().getByName(args[i]);
            // Actions run directly, so the tasks' dependencies are not executed.
            for (Action<? super Task> action : task.getActions()) {
                action.execute(task);
            }
        }
        // Ends the JVM even if threads started by the build are still alive.
        System.exit(0);
    }
}
