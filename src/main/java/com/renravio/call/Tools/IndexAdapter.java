package com.renravio.call.Tools;

/**
 * An adapter whose rows carry an index letter, read by ZSideBar.
 */
public interface IndexAdapter {
    String getIndexForItemAtPosition(int position);
}
