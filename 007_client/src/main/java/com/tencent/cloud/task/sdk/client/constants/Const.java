/*
 * Configuration keys and default values for the task client: worker thread pool type, task factory
 * and executor, fault handling, and task log storage.
 */
package com.tencent.cloud.task.sdk.client.constants;

import com.tencent.cloud.task.sdk.core.consts.ThreadPoolType;

import java.io.File;

public interface Const {

    String TASK_WORK_THREAD_POOL_TYPE = "thread.pool.type";
    ThreadPoolType DEFAULT_THREAD_POOL_TYPE = ThreadPoolType.FIXED;

    /**
     * 任务生成工厂
     */
    String TASK_GENERATE_FACTORY = "task.generate.factory";

    /**
     * 任务执行线程
     */
    String TASK_WORK_THREAD_EXECUTOR = "task.thread.executor";

    /**
     * 任务容灾方式
     */
    String TASK_FAULT_TYPE = "task.fault.type";

    /**
     * 任务执行过程中，日志打印的上下文key
     */
    String TASK_LOG_CONTEXT_KEY = "task.log.context";

    String TASK_LOG_STORAGE_TYPE = "task.log.storage.type";

    /**
     * Values for the log storage type key: keep logs in memory, or in files under the directory
     * key below.
     */
    String TASK_LOG_MEM_STORAGE = "mem";

    String TASK_LOG_FILE_STORAGE = "file";

    String TASK_LOG_FILE_DIR = "task.log.storage.dir";

    /**
     * Built once when the interface loads; with user.home set to /home/u on Linux it is
     * /home/u/logs/tct/log_storage.
     */
    String TASK_LOG_FILE_DIR_DEFAULT = System.getProperty("user.home") + File.separator + "logs" +
            File.separator + "tct" + File.separator + "log_storage";
}
