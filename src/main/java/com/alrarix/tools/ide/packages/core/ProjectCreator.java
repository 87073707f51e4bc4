package com.alrarix.tools.ide.packages.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Static helpers only; the private constructor keeps the class from being instantiated.
 */
public class ProjectCreator {

    private ProjectCreator() {
    }

    /**
     * Creates the specified project in the workspace.
     *
     * @param name - the name of the project
     * @param monitor - progress monitor
     * @param baseDir - path where the project source is located.
     * @return handle to a project, or null when it cannot be created or opened; the error is logged
     */
    public static IProject createEclipseProject(String name, IProgressMonitor monitor, String baseDir) {
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IProject project = root.getProject(name);
        IProjectDescription desc = ResourcesPlugin.getWorkspace().newProjectDescription(name);
        desc.setComment("Imported QNX Sources");
        desc.setName(name);
        if (baseDir != null) {
            // The location is baseDir with the name appended, e.g. /src and foo give /src/foo.
            // With a null baseDir the default workspace location is used.
            desc.setLocation(new Path(baseDir).append(name));
        }
        // An existing project of the same name is deleted together with its contents before
        // creating, since create fails on a project that already exists.
        if (project.exists()) {
            try {
                project.delete(true, true, monitor);
            } catch (CoreException e) {
                PackagesPlugin.log(e);
            }
        }
        try {
            project.create(desc, monitor);
            project.open(monitor);
        } catch (CoreException e) {
            PackagesPlugin.log(e);
            return null;
        }
        return project;
    }

    /**
     * Creates the specified project in the workspace.
     *
     * @param name - the name of the project
     * @param monitor - progress monitor
     * @return handle to a project, or null when it cannot be created or opened; the error is logged
     */
    public static IProject createEclipseProject(String name, IProgressMonitor monitor) {
        // Creates the project in the default workspace location.
        return createEclipseProject(name, monitor, null);
    }
}
