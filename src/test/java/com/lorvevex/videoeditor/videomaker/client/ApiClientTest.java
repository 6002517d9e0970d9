/*
 * Serves a temp folder holding one category folder, 10_cats, with two PNGs, and points ApiClient
 * at it by overriding the api_base_url string. Each test initialises ApiClient, enqueues one
 * Retrofit call through await, and pumps the main looper until a callback arrives. It then checks
 * the results the folder should yield: id and name from the folder name, type from the extension,
 * and image URLs under /img/.
 */
package com.lorvevex.videoeditor.videomaker.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Looper;

import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.model.Category;
import com.lorvevex.videoeditor.videomaker.model.StickerItem;
import com.lorvevex.videoeditor.videomaker.response.CategoryResponse;
import com.lorvevex.videoeditor.videomaker.response.StickerResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import server.StickerApiServer;

/** Runs ApiClient against the replacement server (stubs/server) serving a folder made here. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private HttpServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        File root = Files.createTempDirectory("stickers").toFile();
        File cats = new File(root, "10_cats");
        cats.mkdir();
        Files.write(new File(cats, "cat1.png").toPath(), new byte[]{1});
        Files.write(new File(cats, "cat2.png").toPath(), new byte[]{2});
        // Port 0 lets the server bind any free port; the real port is read back into url, which is
        // why init runs inside each test rather than once.
        server = StickerApiServer.start(root, 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Initialises ApiClient as the app does, with api_base_url read as the given URL. */
    private static void init(String baseUrl) {
        Context app = RuntimeEnvironment.getApplication();
        Resources base = app.getResources();
        // Only api_base_url is answered with the test URL; every other string id falls through to
        // the real resources.
        Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.api_base_url ? baseUrl : super.getString(id);
            }
        };
        ApiClient.init(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        });
    }

    /** Calls and runs the main looper until the callback has been delivered there. */
    private static <T> AtomicReference<Object> await(retrofit2.Call<T> call) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        call.enqueue(new ResponseCallback<T>() {
            @Override
            public void onSuccess(T body) {
                // Success must arrive on the main thread; if this fails, the AssertionError
                // surfaces while the looper is idled below.
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                result.set(body);
            }

            @Override
            public void onError(String error) {
                result.set(error);
            }
        });
        // Polls for at most 250 × 20 ms = 5 s, idling the main looper each round so a callback
        // posted there from the network thread can run.
        for (int i = 0; i < 250 && result.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Null after the loop means neither callback came within the time limit.
        assertNotNull(result.get());
        return result;
    }

    @Test
    public void categoriesComeFromTheServedFolders() throws Exception {
        init(url);
        CategoryResponse response = (CategoryResponse) await(ApiClient.getApi().getCategories(30)).get();
        assertEquals(1, response.getResults().size());
        Category category = response.getResults().get(0);
        assertEquals(10, category.getId());
        assertEquals("cats", category.getName());
        assertEquals("png", category.getType());
        assertTrue(category.getLogoUrlThumbnail().endsWith("/img/10_cats/cat1.png"));
    }

    @Test
    public void stickersAreAskedByCategoryAndLimit() throws Exception {
        init(url);
        // Category 10 with a limit of 1 returns only the first of the two files.
        StickerResponse response = (StickerResponse) await(ApiClient.getApi().getStickers(10, 1)).get();
        assertEquals(1, response.getResults().size());
        StickerItem sticker = response.getResults().get(0);
        assertEquals("cat1", sticker.getName());
        assertTrue(sticker.getImageUrl().endsWith("/img/10_cats/cat1.png"));
    }

    @Test
    public void httpErrorGoesToOnError() throws Exception {
        // With img/ appended, the category request lands under the image path, where the server
        // answers 404, and the error string starts with that status code.
        init(url + "img/");
        Object error = await(ApiClient.getApi().getCategories(30)).get();
        assertTrue(((String) error).startsWith("404"));
    }
}
