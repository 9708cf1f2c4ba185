/*
 * Checks that DownloadDao keys tasks by user and task ID together: saving the same pair again
 * replaces its row, the same task ID under another user is a separate row, and deleting one pair
 * leaves the rest.
 */
package com.lanrenia.sdk.local;

import static org.junit.Assert.assertEquals;

import com.lanrenia.sdk.download.DownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadDaoTest {

    /**
     * Builds a task with a fixed size of 1000 and the given downloaded count; the URL and file
     * name follow from the ID.
     */
    private static DownloadInfo task(String user, String id, long done) {
        DownloadInfo info = new DownloadInfo();
        info.setUserId(user);
        info.setTaskId(id);
        info.setUrl("http://cdn.example/apk/" + id + ".apk");
        info.setFilePath("/sdcard/download");
        info.setFileName(id + ".apk");
        info.setFileSize(1000);
        info.setDownloadSize(done);
        return info;
    }

    @Test
    public void savesUpdatesListsAndDeletesTasks() {
        DownloadDao dao = DownloadDao.getInstance(RuntimeEnvironment.getApplication());
        dao.saveTask(task("u1", "t1", 100));
        // The second save of u1/t1 replaces the first, so u1 has one task at 600, while u2's t1
        // brings the total to two.
        dao.saveTask(task("u1", "t1", 600));
        dao.saveTask(task("u2", "t1", 0));
        assertEquals(2, dao.getAllTasks().size());
        assertEquals(1, dao.getTasksByUser("u1").size());
        assertEquals(600, dao.getTasksByUser("u1").get(0).getDownloadSize());
        assertEquals("t1.apk", dao.getTasksByUser("u1").get(0).getFileName());

        dao.deleteTask("u1", "t1");
        assertEquals(0, dao.getTasksByUser("u1").size());
        assertEquals(1, dao.getAllTasks().size());
    }
}
