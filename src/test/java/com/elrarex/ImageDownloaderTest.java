package com.elrarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elrarex.utils.ImageDownloader;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ImageDownloaderTest extends AppTestBase {

	private static Bitmap shown(ImageView v) {
		Drawable d = v.getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	@Test
	public void anImageFromTheServerThenFromTheCache() throws Exception {
		File dir = Files.createTempDirectory("images").toFile();
		ImageDownloader loader = new ImageDownloader(app, dir);
		String url = server.baseUrl() + "img/x.png";
		byte[] png;
		try (InputStream in = new URL(url).openStream()) {
			png = in.readAllBytes();
		}
		LinearLayout screen = new LinearLayout(app);
		Robolectric.buildActivity(Activity.class).setup().get().setContentView(screen);
		ImageView first = new ImageView(app), second = new ImageView(app);
		screen.addView(first); // the loader posts the image to the view: it must be attached
		screen.addView(second);
		loader.download(url, first);
		waitFor(() -> shown(first) != null);
		assertArrayEquals(png, Files.readAllBytes(ImageDownloader.getImageCacheFile(url).toPath()));

		server.stop();
		loader.download(url, second);
		assertSame(shown(first), shown(second));
	}
}
