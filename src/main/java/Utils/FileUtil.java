package Utils;

import android.content.Context;
import android.os.Environment;
import android.util.TypedValue;

import com.torlevia.MoeGallery.MoeGallery;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers for the external storage folders and for stream copies. IOExceptions are printed, not
 * thrown, except by copy.
 */
public class FileUtil {

	// A folder of that name under the external storage, made when missing
	static File extFolder(String folderName) {
		File folder = new File(Environment.getExternalStorageDirectory(), folderName);
		// Its result is ignored, as mkdirs also returns false when the folder already exists.
		folder.mkdirs();
		return folder;
	}

	// Copies the whole stream, and closes both streams also when reading or writing fails
	public static void copy(InputStream is, OutputStream os) throws IOException {
		// A read may return fewer bytes than the buffer holds, so only len bytes are written.
		byte[] buffer = new byte[8192];
		int len;
		try {
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
		}
		finally {
			is.close();
			os.close();
		}
	}

	// Closes the stream, if there is one
	public static void close(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// Deletes the file once it was last written more than days ago
	public static void delOutdateFile(String folderName, String fileName, int days) {
		File file = new File(extFolder(folderName), fileName);
		// 24L makes the product a long. In int, days * 86,400,000 overflows from 25 days on (25 *
		// 86,400,000 = 2,160,000,000). A missing file is left alone.
		if (file.exists() && System.currentTimeMillis() - file.lastModified() > days * 24L * 60 * 60 * 1000) {
			file.delete();
		}
	}

	// The file's text, or "" when there is no file
	public static String readTextExtStorage(String folderName, String fileName) {
		File file = new File(extFolder(folderName), fileName);
		if (!file.exists()) {
			// Missing and unreadable files both give "", the same as an empty file.
			return "";
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			copy(new FileInputStream(file), bos);
			return bos.toString("UTF-8");
		}
		catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Replaces any earlier content, in UTF-8 to match readTextExtStorage. Errors are only printed.
	 */
	public static void writeTextExtStorage(String folderName, String fileName, String text) {
		try {
			FileOutputStream fos = new FileOutputStream(new File(extFolder(folderName), fileName));
			try {
				fos.write(text.getBytes("UTF-8"));
			}
			finally {
				fos.close();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Copies the picture's file into the download folder under its resource file name
	public static void copyDrawableToDownloadFolder(Context context, int resId) {
		TypedValue value = new TypedValue();
		context.getResources().getValue(resId, value, true);
		// value.string is the resource's path in the package. Only its last segment is kept, e.g.
		// pic_002.png.
		File file = new File(extFolder(MoeGallery.downloadFolder), new File(value.string.toString()).getName());
		try {
			copy(context.getResources().openRawResource(resId), new FileOutputStream(file));
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
}
