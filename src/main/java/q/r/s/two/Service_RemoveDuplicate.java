/*
 * Deletes duplicate files from the recovery folder on external storage, working on a background
 * thread started from onStartCommand. The scan pairs every two files of equal length and records
 * both as FileEntry candidates, each holding its index into the files array. findDuplicates then
 * hashes each pair of candidates with FileHasher. When the digests match, it deletes through that
 * index the candidate that comes later in the entries list. files, entries, duplicateIds and
 * duplicateIdSet are fields shared by the scan and findDuplicates, which must run after the scan.
 * After deleting, the service sets two TimeLineAdapter flags and stops itself.
 */
package q.r.s.two;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class Service_RemoveDuplicate extends Service {
    /**
     * Holds the candidates found by the scan, each a path plus its index into files; the
     * listed-checks in the scan keep each index in the list at most once.
     */
    ArrayList<FileEntry> entries = new ArrayList<FileEntry>();
    FileHasher hasher = new FileHasher();
    File[] files;
    /**
     * duplicateIds holds the files indexes to delete and is rebuilt from duplicateIdSet whenever
     * the set gains a value, so the two hold the same indexes and neither holds a repeat.
     */
    ArrayList<Integer> duplicateIds = new ArrayList<Integer>();
    Set<Integer> duplicateIdSet = new HashSet<Integer>();
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start this service but can't bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The scan, hashing and deletion run in this Runnable on a new thread, so onStartCommand
        // returns without waiting for them.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                File dir = new File(Environment.getExternalStorageDirectory(), (String) getResources().getText(R.string.prplus_str_recoveryfolder));
                if (dir.isDirectory()) {
                    // Kept in a field because findDuplicates later deletes by index into this same
                    // array. With fewer than two files, the outer loop, bounded by length - 1,
                    // never runs and findDuplicates finds no candidates.
                    files = dir.listFiles();
                    // Files of equal size become candidates for the digest comparison
                    for (int i = 0; i < files.length-1; i++) {
                        for (int j = i+1; j < files.length; j++) {

                            if(files[i].length() == files[j].length()){

                                // Example: files 0, 1 and 2 all have the same length. Pair (0,1)
                                // lands in the else branch and adds 1 then 0; pair (0,2) adds 2
                                // and finds 0 listed; pair (1,2) finds both listed, leaving
                                // indexes [1, 0, 2].
                                if(entries.size() != 0) {
                                    boolean childNotListed = true;
                                    for (int k = 0; k < entries.size(); k++) {
                                        if((entries.get(k).index == j)) {
                                            childNotListed = false;
                                            break;
                                        }
                                    }
                                    if(childNotListed){
                                        FileEntry childEntry1 = new FileEntry();
                                        childEntry1.path = files[j].getAbsolutePath();
                                        childEntry1.index = j;
                                        entries.add(childEntry1);
                                    }

                                    boolean parentNotListed = true;
                                    for (int l = 0; l < entries.size(); l++) {
                                        if((entries.get(l).index == i)) {
                                            parentNotListed = false;
                                            break;
                                        }
                                    }
                                    if(parentNotListed) {
                                        FileEntry parentEntry = new FileEntry();
                                        parentEntry.path = files[i].getAbsolutePath();
                                        parentEntry.index = i;
                                        entries.add(parentEntry);
                                    }
                                }
                                else {
                                    FileEntry childEntry1 = new FileEntry();
                                    childEntry1.path = files[j].getAbsolutePath();
                                    childEntry1.index = j;
                                    entries.add(childEntry1);

                                    FileEntry parentEntry = new FileEntry();
                                    parentEntry.path = files[i].getAbsolutePath();
                                    parentEntry.index = i;
                                    entries.add(parentEntry);
                                }
                            }
                        }
                    }

                    findDuplicates();
                }
            }
        };
        Thread t = new Thread(r);
        t.start();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on the scan thread right after the scan loop and reads entries and files as that scan
     * left them.
     */
    public void findDuplicates(){
        File dir = new File(Environment.getExternalStorageDirectory(),
                (String) getResources().getText(R.string.prplus_str_recoveryfolder));
        if (dir.isDirectory()) {
            // The deletion indexes below refer to the files array that the candidates came from.
            // Candidates with equal SHA1 digests are duplicates; the later one gets deleted
            for (int i = 0; i < entries.size()-1; i++) {

                FileEntry parentEntry = entries.get(i);

                for (int j = i+1; j < entries.size(); j++) {
                    FileEntry childEntry = entries.get(j);
                    // Both digests are computed again for every pair, so n candidates cost
                    // n(n-1)/2 pairs, each reading two whole files.
                    String hashOfParent = FileHasher.fileDigest(parentEntry.path);
                    String hashOfChild = FileHasher.fileDigest(childEntry.path);
                    // A file that can't be read has no digest and matches nothing.
                    if(hashOfParent != null && hashOfParent.equals(hashOfChild)){

                        // The index points into files, not into entries, so it names the exact
                        // file to remove.
                        int deleteIndex = childEntry.index;
                        // The first match goes straight into both collections; later matches go
                        // through the loop below.
                        if(duplicateIds.size()==0){
                            duplicateIds.add(deleteIndex);
                            duplicateIdSet.add(deleteIndex);
                        }
                        else {
                            // If any listed index differs from the new one, the set takes it, and
                            // when it was new the list is refilled from the set. Example: with
                            // list [3] and index 5, 3 differs, the set gains 5 and the list
                            // becomes the set's two values; a repeated 3 leaves both unchanged.
                            for (int k = 0; k <duplicateIds.size(); k++) {
                                if(duplicateIds.get(k) != deleteIndex){

                                    if(duplicateIdSet.add(deleteIndex)){
                                        duplicateIds.clear();

                                        for (Integer value : duplicateIdSet) {
                                            duplicateIds.add(value);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Each listed file is removed only if it still exists at delete time.
            for (int n = 0; n < duplicateIds.size(); n++) {
                if(files[duplicateIds.get(n)].exists()) {
                    files[duplicateIds.get(n)].delete();

                }
            }

            // These two static flags on TimeLineAdapter are raised only after the deletion pass
            // has run.
            TimeLineAdapter.isDuplicateChanges = true;
            TimeLineAdapter.isDupliHard = true;
            // The service stops itself only on this path, after a completed pass over a directory.
            stopSelf();
            System.gc();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
