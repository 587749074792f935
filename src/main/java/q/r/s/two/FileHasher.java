/*
 * Streams a file through a SHA1 MessageDigest in 20 KB chunks and formats the result as lowercase
 * hex, two digits per byte. A missing file or a read error yields null, and the stream is closed
 * on both the success and the read-error path.
 */
package q.r.s.two;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Computes the SHA1 hex digest of a file's content, used to confirm that equal-size files are
 * duplicates; null when the file can't be read whole.
 */
public final class FileHasher {

    public static String fileDigest(String file) {
        MessageDigest msgDigest = null;

        try {
            msgDigest = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        byte[] dataBytes = new byte[20 * 1024];

        int nread;

        try {
            while ((nread = inputStream.read(dataBytes)) != -1) {
                msgDigest.update(dataBytes, 0, nread);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        byte[] mdbytes = msgDigest.digest();

        StringBuffer sb = new StringBuffer("");
        for (int i = 0; i < mdbytes.length; i++) {
            // The & 0xff turns the signed byte into 0 to 255, and adding 0x100 forces three hex
            // digits whose first is dropped, keeping a leading zero. For example, byte 0x0a gives
            // 266, then "10a", then "0a"; byte -1 gives 511, then "1ff", then "ff".
            sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16)
                    .substring(1));
        }

        System.out.println("Digest(in hex format):: " + sb.toString());
        return sb.toString();


    }
}
