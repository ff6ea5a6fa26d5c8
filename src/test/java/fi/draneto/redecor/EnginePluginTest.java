/*
 * Drives the opengl_texture channel through a whole render: prepare, scene, view, materials,
 * render, save and dispose. It then reads the saved picture's text to see that every step reached
 * the engine. A second test checks that unknown methods answer notImplemented and that calls after
 * dispose fail.
 */
package fi.draneto.redecor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EnginePluginTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DartRecorder dart;

    @Before
    public void startActivity() {
        dart = new DartRecorder(MainActivityTest.startMainActivity());
    }

    private DartRecorder.Reply call(String method, Object arguments) {
        return dart.callAndWait("opengl_texture", method, arguments);
    }

    private Object ok(String method, Object arguments) {
        DartRecorder.Reply reply = call(method, arguments);
        assertEquals(method, "success", reply.kind);
        return reply.value;
    }

    private long prepare() {
        // The size goes in as a double, and the reply is the texture id as a Long.
        return (Long) ok("prepare", Map.of("size", 512.0, "enginePath", "/engine", "resourcesPath", "/resources"));
    }

    @Test
    public void rendersASceneIntoTheTextureAndSavesIt() throws Exception {
        File picture = new File(folder.getRoot(), "room.ppm");
        // The first texture prepared in a fresh activity has id 0.
        assertEquals(0L, prepare());
        assertEquals(false, ok("isHalfRender", null));
        assertEquals(true, ok("setScene", Map.of("jsonBodyText", "{\"room\":1}", "prefix", "p")));
        assertNull(ok("setView", Map.of("viewIndex", 2)));
        assertNull(ok("setMaterials", Map.of("jsonBodyText", "[{\"wall\":\"oak\"}]")));
        assertNull(ok("render", null));
        assertNull(ok("save", Map.of("toPath", picture.getPath())));
        // The saved file lists the state the engine reached, so this one check covers the size,
        // scene, view, materials and one rendered frame.
        assertTrue(new String(Files.readAllBytes(picture.toPath()))
                .contains("size 512, scene loaded, view 2, materials set, 1 frames rendered"));
        assertNull(ok("dispose", null));
    }

    @Test
    public void unknownCallsAreNotImplementedAndNothingRunsAfterDispose() {
        prepare();
        assertEquals("notImplemented", call("zoom", null).kind);
        assertNull(ok("dispose", null));
        // After dispose, both render and a second dispose fail with code "0", matching the id
        // prepare returned, and with the same message.
        for (String method : new String[] {"render", "dispose"}) {
            DartRecorder.Reply reply = call(method, null);
            assertEquals("error", reply.kind);
            assertEquals("0", reply.value);
            assertEquals("Engine is already disposed", reply.message);
        }
    }
}
