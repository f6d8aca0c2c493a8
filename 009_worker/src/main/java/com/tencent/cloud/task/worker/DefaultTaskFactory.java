/*
 * Turns a task's content string into a runnable ExecutableTask by treating the string as a fully
 * qualified class name. It loads the class through the class loader given at construction, checks
 * that it implements ExecutableTask, and creates it with its no-argument constructor. A missing
 * class, a class of the wrong type and any Exception while loading or constructing all reach the
 * caller as InstancingException.
 */
package com.tencent.cloud.task.worker;

import com.tencent.cloud.task.worker.exception.InstancingException;
import com.tencent.cloud.task.worker.model.ExecutableTaskData;
import com.tencent.cloud.task.worker.spi.ExecutableTask;
import com.tencent.cloud.task.worker.spi.ExecutableTaskFactory;

import java.lang.invoke.MethodHandles;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultTaskFactory implements ExecutableTaskFactory {
    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Used for every lookup, so task classes must be visible to this loader and not only to the
     * caller's loader.
     */
    private ClassLoader classLoader;

    public DefaultTaskFactory(ClassLoader classLoader){
        this.classLoader = classLoader;
    }

    @Override
    public ExecutableTask newExecutableTask(ExecutableTaskData taskData) throws InstancingException {
        final String taskName = taskData.getTaskContent();

        if (LOG.isDebugEnabled()) {
            LOG.debug("producing instance of ExecutableTask: '" + taskName + "'");
        }

        try {
            // Passing true runs the class's static initializers here, at the first lookup through
            // this loader.
            Class<?> taskClass = Class.forName(taskName, true, classLoader);
            if (!ExecutableTask.class.isAssignableFrom(taskClass)) {
                throw new InstancingException("Problem instancing ExecutableTask, Caused by task Class name '"
                    + ExecutableTask.class.getName() + "' is not AssignableFrom Class '" + taskName + "'");
            }
            // Requires an accessible no-argument constructor; any exception it throws is wrapped
            // by the catch below.
            return (ExecutableTask) taskClass.newInstance();
        } catch (ClassNotFoundException t) {
            throw new InstancingException("Class '" + taskName + "' is not found", t);
        } catch (Exception e) {
            // The type-mismatch InstancingException thrown inside the try also lands in this broad
            // catch, so it is rethrown as is rather than wrapped a second time.
            if (e instanceof InstancingException) {
                throw (InstancingException) e;
            } else {
                throw new InstancingException(
                    "Problem instancing ExecutableTask, task Class is '" + taskName + "'", e);
            }
        }
    }
}
