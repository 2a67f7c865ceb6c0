/*
 * Checks that a user folder keeps the applications added to it and writes its title and an item
 * type of 2 into the ContentValues used for its database row.
 */
package com.galnovio.ahome.folder;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.galnovio.ahome.folder.userfolder.UserFolderInfo;
import com.galnovio.ahome.model.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserFolderInfoTest {

    @Test
    public void folderCollectsApplicationsAndWritesTitleAndType() {
        UserFolderInfo folder = new UserFolderInfo();
        folder.title = "Games";
        folder.add(new ApplicationInfo());
        folder.add(new ApplicationInfo());
        ContentValues values = new ContentValues();
        folder.onAddToDatabase(values);

        assertEquals(2, folder.contents.size());
        assertEquals("Games", values.getAsString("title"));
        assertEquals(Integer.valueOf(2), values.getAsInteger("itemType"));
    }
}
