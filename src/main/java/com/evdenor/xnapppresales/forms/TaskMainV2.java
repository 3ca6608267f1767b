package com.evdenor.xnapppresales.forms;

/**
 * Task detail screen opened from the task list in layout mode 1; the same pages as TaskMain.
 */
public class TaskMainV2 extends TaskMain {
}
