/*
 * Checks that the rank-list and photo-pick facades hand each call on to whatever provider is
 * registered in ServiceContainer. Each test first calls a facade before any provider exists and
 * expects no throw and nothing recorded. It then registers an anonymous provider whose methods
 * append a tag, the concatenated arguments and reference checks to the shared calls list. The
 * expected strings therefore pin the argument order, the values passed, the call order, and the
 * identity of the objects handed through.
 */
package ranklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.service.ServiceContainer;
import app.stats.PhotoPickHelper;
import com.common.route.photopick.PhotoPickCallBack;
import com.common.route.photopick.PhotoPickProvider;
import com.common.route.ranklist.IRanklistCallback;
import com.common.route.ranklist.RankListProvider;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import support.Reset;

@RunWith(RobolectricTestRunner.class)
public class ModuleFacadesTest {
    /**
     * JUnit 4 builds a new test instance for each test method, so this list starts empty in each
     * test.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * The empty bodies are deliberate: the providers only compare these objects with ==, so a
     * recorded true shows that the facade passed the caller's own instance.
     */
    private final IRanklistCallback rankCallback = new IRanklistCallback() {
    };
    private final PhotoPickCallBack pickCallback = new PhotoPickCallBack() {
    };

    @Test
    public void rankListCallsReachTheRegisteredProvider() {
        // No provider is registered yet, so this call must neither throw nor record anything.
        RankListFacade.queryRank("weekly", "u1", rankCallback);
        assertTrue(calls.isEmpty());
        ServiceContainer.getInstance().register(RankListProvider.class, new RankListProvider() {
            public void queryRankList(String rankId, String userId, String rankType, int startIndex, int pageSize, int sortType, String filter, String extra, IRanklistCallback cb) {
                // For the call below, "w"+"u"+"t"+1+20+2+"f"+"e"+true concatenates to "list
                // wut1202fetrue". A reordered or dropped argument changes the string.
                calls.add("list " + rankId + userId + rankType + startIndex + pageSize + sortType + filter + extra + (cb == rankCallback));
            }

            public void addRankData(String rankId, String userId, String userName, String score, String avatarUrl, String extraInfo, int dataType, IRanklistCallback cb) {
                calls.add("add " + rankId + userId + userName + score + avatarUrl + extraInfo + dataType + (cb == rankCallback));
            }

            public void queryUserRankList(String rankId, String userId, String userName, int startIndex, String filter, String extra, IRanklistCallback cb) {
                calls.add("user " + rankId + userId + userName + startIndex + filter + extra + (cb == rankCallback));
            }

            public void queryRank(String rankId, String userId, IRanklistCallback cb) {
                calls.add("rank " + rankId + userId + (cb == rankCallback));
            }
        });
        RankListFacade.queryRankList("w", "u", "t", 1, 20, 2, "f", "e", rankCallback);
        RankListFacade.addRankData("w", "u", "n", "99", "a", "x", 3, rankCallback);
        RankListFacade.queryUserRankList("w", "u", "n", 4, "f", "e", rankCallback);
        RankListFacade.queryRank("w", "u", rankCallback);
        // The list order matches the call order, which shows that each facade call reaches the
        // provider synchronously.
        assertEquals(List.of("list wut1202fetrue", "add wun99ax3true", "user wun4fetrue", "rank wutrue"), calls);
    }

    @Test
    public void photoPickCallsReachTheRegisteredProvider() {
        // Sets the helper's static provider field to null, so that a provider kept from an earlier
        // test cannot answer. The helper must then find the one registered below.
        Reset.field(PhotoPickHelper.class, "provider");
        // setup() drives the activity through its creation, so the provider receives a live
        // Activity to compare by reference.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoPickHelper.pickFromCamera(activity, pickCallback);
        assertTrue(calls.isEmpty());
        ServiceContainer.getInstance().register(PhotoPickProvider.class, new PhotoPickProvider() {
            public void pickPicFromCamera(Activity a, boolean crop, PhotoPickCallBack cb) {
                // "camera truetruetrue" means the same activity, crop passed as true, and the same
                // callback.
                calls.add("camera " + (a == activity) + crop + (cb == pickCallback));
            }

            public void pickPicFromAlbum(Activity a, boolean crop, PhotoPickCallBack cb) {
                calls.add("album " + (a == activity) + crop + (cb == pickCallback));
            }

            public void registerPickLauncher(Activity a) {
                calls.add("register " + (a == activity));
            }

            public void unregisterPickLauncher(Activity a) {
                calls.add("unregister " + (a == activity));
            }
        });
        PhotoPickHelper.registerLauncher(activity);
        PhotoPickHelper.pickFromCamera(activity, pickCallback);
        PhotoPickHelper.pickFromAlbum(activity, pickCallback);
        PhotoPickHelper.unregisterLauncher(activity);
        // Expects register, camera, album, unregister, in exactly the order they were called.
        assertEquals(List.of("register true", "camera truetruetrue", "album truetruetrue", "unregister true"), calls);
    }
}
