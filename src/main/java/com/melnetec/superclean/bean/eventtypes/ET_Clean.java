package com.melnetec.superclean.bean.eventtypes;

/**
 * Posted on EventBus when a home item should refresh; taskId names the item (600 battery,
 * 601 temperature, 602 memory, 604 storage).
 */
public class ET_Clean {
    public int taskId;

    public ET_Clean(int taskId) {
        this.taskId = taskId;
    }
}
