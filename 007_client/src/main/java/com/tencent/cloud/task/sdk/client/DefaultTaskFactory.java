/*
 * Turns a task description into a live task object. The task content is taken as a fully qualified
 * class name and loaded through the class loader given at construction. The class is then checked
 * to implement ExecutableTask and built with its no-argument constructor. Every Exception on the
 * way comes back as an InstancingException.
 */
package com.tencent.cloud.task.sdk.client;

import com.tencent.cloud.task.sdk.client.exception.InstancingException;
import com.tencent.cloud.task.sdk.client.model.ExecutableTaskData;
import com.tencent.cloud.task.sdk.client.spi.ExecutableTask;
import com.tencent.cloud.task.sdk.client.spi.ExecutableTaskFactory;

import java.lang.invoke.MethodHandles;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * task实例生产工厂
 *
 */
public class DefaultTaskFactory implements ExecutableTaskFactory {

    /** log */
    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Used for every lookup. TaskScheduleClient passes the init thread's context class loader here
     * when no factory is configured.
     */
    private final ClassLoader classLoader;


    public DefaultTaskFactory(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }


    @Override
    public ExecutableTask newExecutableTask(ExecutableTaskData taskData) throws InstancingException {
        String taskName = taskData.getTaskContent();
        if (LOG.isDebugEnabled()) {
            LOG.debug("producing instance of ExecutableTask: '" + taskName + "'");
        }

        try {
            // The true argument runs the class's static initialisers. An Error thrown there is not
            // an Exception, so it escapes both catch blocks unwrapped.
            Class<?> taskClass = Class.forName(taskName, true, classLoader);
            if (ExecutableTask.class.isAssignableFrom(taskClass)) {
                return (ExecutableTask) taskClass.newInstance();
            }
            throw new InstancingException("Problem instancing ExecutableTask, "
                    + "Caused by task Class name '" + ExecutableTask.class.getName()
                    + "' is not AssignableFrom Class '" + taskName + "'");
        } catch (ClassNotFoundException t) {
            throw new InstancingException("Class '" + taskName + "' is not found", t);
        } catch (Exception e) {
            // The not-assignable exception thrown above also lands in this block, so it is
            // rethrown as is rather than wrapped a second time.
            if (e instanceof InstancingException) {
                throw (InstancingException) e;
            }
            throw new InstancingException("Problem instancing ExecutableTask, task Class is '" + taskName + "'", e);
        }
    }
}
