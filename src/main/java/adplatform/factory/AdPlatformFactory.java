/*
 * Maps a numeric platform type and a "#"-separated parameter string to an AdPlatform adapter
 * instance, which is built by reflection. createPlatform splits the string, checks that the piece
 * count matches what the chosen type needs, and hands the pieces to one per-type helper. Each
 * helper loads an adapter class by its fully qualified name, invokes either a constructor with
 * matching parameter types or the no-argument constructor, checks that the result is an
 * AdPlatform, and logs success or failure through AdLog under the "framework" tag. Every failure
 * path ends in null: an unknown type, a wrong piece count, a bad number, a missing class or
 * constructor, or a throwing constructor. The class keeps no state, and all of its methods are
 * static.
 */
package adplatform.factory;

import com.jalvator.ads.admanager.log.AdLog;

import adplatform.base.AdPlatform;

import java.lang.reflect.Constructor;

/**
 * Has no fields. Every member is a static method, so no instance is ever needed.
 */
public class AdPlatformFactory {

    // Creates the adapter for the given platform type; id holds its "#"-separated init parameters.
    public static AdPlatform createPlatform(int uid, String id) {
        // The empty default means a null or empty id yields zero parameters. Every case that needs
        // one or two pieces then breaks to null, while the no-parameter cases still succeed.
        String[] ids = new String[0];
        if (id != null && !id.isEmpty()) {
            // Example: "key1#key2" gives ["key1", "key2"]. String.split drops trailing empty
            // pieces, so "key#" yields one piece and counts as a single-parameter id. "#key"
            // yields two pieces, the first of them empty.
            ids = id.split("#");
        }
        // Each case either returns the helper's result directly or breaks to the final null. The
        // helpers also return null on their own failures, so a null from this method does not tell
        // the caller which step failed.
        switch (uid) {
            case 22:
                // The count must be exact. "a#b" has two pieces, so this case breaks and returns
                // null instead of using the first piece and ignoring the rest.
                if (ids.length == 1) {
                    return createTradplusPlatform(ids[0]);
                }
                break;
            case 10:
                if (ids.length == 1) {
                    return createUnityPlatform(ids[0]);
                }
                break;
            case 13:
                if (ids.length == 1) {
                    return createInMobiPlatform(ids[0]);
                }
                break;
            case 7:
                if (ids.length == 1) {
                    return createIronPlatform(ids[0]);
                }
                break;
            case 6:
                if (ids.length == 1) {
                    return createPanglePlatform(ids[0]);
                }
                break;
            // No-parameter cases never read ids, so any id is accepted here, including null or a
            // string with several pieces.
            case 11:
                return createFacebookPlatform();
            case 4:
                return createAdMobPlatform();
            case 2:
                if (ids.length == 1) {
                    return createPubNativePlatform(ids[0]);
                }
                break;
            case 5:
                if (ids.length == 1) {
                    return createSmaatoPlatform(ids[0]);
                }
                break;
            // This is a two-piece case. ids[0] and ids[1] go to the helper in that order, and
            // "x#y#z" has three pieces, so it is rejected.
            case 14:
                if (ids.length == 2) {
                    return createMintegralPlatform(ids[0], ids[1]);
                }
                break;
            case 25:
                return createMyTargetPlatform();
            case 17:
                if (ids.length == 1) {
                    return createFyberPlatform(ids[0]);
                }
                break;
            case 1:
                if (ids.length == 2) {
                    try {
                        // Example: "site#42" parses to 42, and the helper receives ("site", 42).
                        // "site#abc" throws NumberFormatException, which is caught and printed
                        // below, and the following break then returns null.
                        int profileID = Integer.parseInt(ids[1]);
                        return createPubMaticPlatform(ids[0], profileID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 31:
                if (ids.length == 1) {
                    return createStartioPlatform(ids[0]);
                }
                break;
            case 19:
                if (ids.length == 1) {
                    return createBigoPlatform(ids[0]);
                }
                break;
            case 24:
                if (ids.length == 2) {
                    return createHeliumPlatform(ids[0], ids[1]);
                }
                break;
            case 15:
                if (ids.length == 1) {
                    return createTapjoyPlatform(ids[0]);
                }
                break;
            case 29:
                return createGamPlatform();
            case 20:
                return createMaxPlatform();
            case 28:
                return createA4GPlatform();
            case 12:
                if (ids.length == 1) {
                    return createVunglePlatform(ids[0]);
                }
                break;
            case 21:
                if (ids.length == 1) {
                    return createLinePlatform(ids[0]);
                }
                break;
            case 23:
                if (ids.length == 1) {
                    return createHiSavanaPlatform(ids[0]);
                }
                break;
            case 26:
                if (ids.length == 2) {
                    return createToponPlatform(ids[0], ids[1]);
                }
                break;
            case 30:
                return createKwaiPlatform();
        }
        // Reached for any type value not listed above, and for listed types whose piece count did
        // not match.
        return null;
    }

    /**
     * Loads the adapter class by name and calls its public (String) constructor with id. Because
     * this helper is public, a caller can invoke it directly and bypass the piece-count check, and
     * id is then passed to the constructor unchanged.
     */
    public static AdPlatform createTradplusPlatform(String id) {
        try {
            // Loading by name gives the factory no compile-time dependency on the adapter. If the
            // class is absent at runtime, Class.forName throws ClassNotFoundException, which the
            // catch below absorbs.
            Class tradplusClass = Class.forName("com.jalvator.ads.adapter.tradplus.TradplusPlatform");
            if (tradplusClass != null) {
                // getConstructor finds only a public constructor whose parameter list is exactly
                // (String). Any other signature raises NoSuchMethodException, which is caught
                // below.
                Constructor<?> constructor = tradplusClass.getConstructor(String.class);
                if (constructor != null) {
                    // An exception thrown inside the adapter's constructor arrives wrapped in
                    // InvocationTargetException and ends in the same catch.
                    Object object = constructor.newInstance(id);
                    // Guards the cast. A class that loads but does not implement AdPlatform falls
                    // through to the failure log and null instead of raising ClassCastException.
                    if (object instanceof AdPlatform) {
                        AdLog.d("framework","创建Tradplus成功");
                        return (AdPlatform) object;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached after a caught throwable and also when the instanceof check fails, so this log
        // line marks every unsuccessful path of the helper.
        AdLog.d("framework","创建Tradplus失败");
        return null;
    }

    /**
     * Follows the same load, construct, check and log sequence as the helper above, with a single
     * String argument and its own class name.
     */
    public static AdPlatform createUnityPlatform(String id) {
        try {
            Class unityClass = Class.forName("com.jalvator.ads.adapter.unity.UnityAdPlatform");
            if (unityClass != null) {
                Constructor<?> constructor = unityClass.getConstructor(String.class);
                if (constructor != null) {
                    Object object = constructor.newInstance(id);
                    if (object instanceof AdPlatform) {
                        AdLog.d("framework","创建Unity成功");
                        return (AdPlatform) object;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AdLog.d("framework","创建Unity失败");
        return null;
    }

    /**
     * Follows the same single-String pattern. Only the class name and the log text differ.
     */
    public static AdPlatform createIronPlatform(String id) {
        try {
            Class ironClass = Class.forName("com.jalvator.ads.adapter.iron.IronAdPlatform");
            if (ironClass != null) {
                Constructor<?> constructor = ironClass.getConstructor(String.class);
                if (constructor != null) {
                    Object object = constructor.newInstance(id);
                    if (object instanceof AdPlatform) {
                        AdLog.d("framework","创建Iron成功");
                        return (AdPlatform) object;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AdLog.d("framework","创建Iron失败");
        return null;
    }

    /**
     * Uses the same single-String pattern. The id passed in is the sole piece taken from
     * createPlatform.
     */
    public static AdPlatform createPanglePlatform(String id) {
        try {
            Class pangleClass = Class.forName("com.jalvator.ads.adapter.pangle.PangleAdPlatform");
            if (pangleClass != null) {
                Constructor<?> constructor = pangleClass.getConstructor(String.class);
                if (constructor != null) {
                    Object object = constructor.newInstance(id);
                    if (object instanceof AdPlatform) {
                        AdLog.d("framework","创建Pangle成功");
                        return (AdPlatform) object;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AdLog.d("framework","创建Pangle失败");
        return null;
    }

    /**
     * Uses Class.newInstance, which needs an accessible no-argument constructor.
     * InstantiationException or IllegalAccessException from a missing or hidden constructor is
     * caught below. Exceptions thrown by the constructor itself propagate unwrapped, and the
     * Throwable catch takes them too.
     */
    public static AdPlatform createFacebookPlatform() {
        try {
            Class facebookClass = Class.forName("com.jalvator.ads.adapter.facebook.FaceBookAdPlatform");
            if (facebookClass != null) {
                Object object = facebookClass.newInstance();
                if (object instanceof AdPlatform) {
                    AdLog.d("framework","创建Facebook成功");
                    return (AdPlatform) object;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AdLog.d("framework","创建Facebook失败");
        return null;
    }

    /**
     * Follows the same no-argument pattern. createPlatform reaches it whatever the id contains.
     */
    public static AdPlatform createAdMobPlatform() {
        try {
            Class admobClass = Class.forName("com.jalvator.ads.adapter.admob.AdMobAdPlatform");
            if (admobClass != null) {
                Object object = admobClass.newInstance();
                if (object instanceof AdPlatform) {
                    AdLog.d("framework","创建Admob成功");
                    return (AdPlatform) object;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AdLog.d("framework","创建Admob失败");
        return null;
    }

    /**
     * Follows the single-String pattern. The argument is passed through untouched, with no
     * trimming or validation.
     */
    public static AdPlatform createPubNativePlatform(String id) {
        try {
            Class pubclass = Class.forName("com.jalvator.ads.adapter.pubnative.PubNativeAdPlatform");
            if (pubclass != null) {
                Constructor<?> constructor = pubclass.getConstructor(String.class);
                if (constructor != null) {
                    Object object = constructor.newInstance(id);
                    if (object instanceof AdPlatform) {
                        AdLog.d("framework","创建PubNative成功");
                        return (AdPlatform) object;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AdLog.d("framework","创建PubNative失败");
        return null;
    }

    /**
     * Looks up a constructor taking primitive long, so an adapter constructor declared with Long
     * or String would not match. The id is parsed inside the try: "12345" becomes 12345L, is boxed
     * for newInstance, and is unboxed by reflection. "12a" throws NumberFormatException, which is
     * caught, so the helper logs failure and returns null.
     */
    public static AdPlatform createSmaatoPlatform(String id) {
        try {
            Class smaatoClass = Class.forName("com.jalvator.ads.adapter.smaato.SmaatoAdPlatform");
            if (smaatoClass != null) {
                Constructor<?> constructor = smaatoClass.getConstructor(long.class);
                if (constructor != null) {
                    Object object = constructor.newInstance(Long.parseLong(id));
                    if (object instanceof AdPlatform) {
                        AdLog.d("framework","创建Smaato成功");
                        return (AdPlatform) object;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AdLog.d("framework","创建Smaato失败");
        return null;
    }

    /**
     * Needs a (String, String) constructor. appId is passed first and appKey second, matching the
     * piece order in createPlatform.
     */
    public static AdPlatform createMintegralPlatform(String appId, String appKey) {
        try {
            Class mtgClass = Class.forName("com.jalvator.ads.adapter.mintegral.MintegralAdPlatform");
            if (mtgClass != null) {
                Constructor<?> constructor = mtgClass.getConstructor(String.class, String.class);
                if (constructor != null) {
                    Object object = constructor.newInstance(appId, appKey);
                    if (object instanceof AdPlatform) {
                        AdLog.d("framework","创建MTG成功");
                        return (AdPlatform) object;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AdLog.d("framework","创建MTG失败");
        return null;
    }

    /**
     * Follows the no-argument pattern via Class.newInstance, with the same catch-all failure
     * handling.
     */
    public static AdPlatform createMyTargetPlatform() {
        try {
            Class myTargetClass = Class.forName("com.jalvator.ads.adapter.mytarget.MyTargetAdPlatform");
            if (myTargetClass != null) {
                Object object = myTargetClass.newInstance();
                if (object instanceof AdPlatform) {
                    AdLog.d("framework","创建MyTarget成功");
                    return (AdPlatform) object;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AdLog.d("framework","创建MyTarget失败");
        return null;
    }

    /**
     * Follows the single-String pattern for another adapter class.
     */
    public static AdPlatform createTapjoyPlatform(String id) {
        try {
            Class tapjoyClass = Class.forName("com.jalvator.ads.adapter.tapjoy.TapJoyPlatform");
            if (tapjoyClass != null) {
                Constructor<?> constructor = tapjoyClass.getConstructor(String.class);
                if (constructor != null) {
                    Object object = constructor.newInstance(id);
                    if (object instanceof AdPlatform) {
                        AdLog.d("framework","创建TapJoy成功");
                        return (AdPlatform) object;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AdLog.d("framework","创建TapJoy失败");
        return null;
    }

    /**
     * Follows the single-String pattern. A missing or mismatched constructor ends in the failure
     * log.
     */
    public static AdPlatform createFyberPlatform(String id) {
        try {
            Class fyberClass = Class.forName("com.jalvator.ads.adapter.fyber.FyberPlatform");
            if (fyberClass != null) {
                Constructor<?> constructor = fyberClass.getConstructor(String.class);
                if (constructor != null) {
                    Object object = constructor.newInstance(id);
                    if (object instanceof AdPlatform) {
                        AdLog.d("framework","创建Fyber成功");
                        return (AdPlatform) object;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AdLog.d("framework","创建Fyber失败");
        return null;
    }

    /**
     * Integer.TYPE is int.class, so the adapter must declare a primitive int second parameter.
     * profileId is boxed because newInstance takes Object[], and reflection unboxes it. The number
     * was already parsed in createPlatform, so this helper cannot fail on number format.
     */
    public static AdPlatform createPubMaticPlatform(String siteId, int profileId) {
        try {
            Class forName = Class.forName("com.jalvator.ads.adapter.pubmatic.PubMaticAdPlatform");
            if (forName != null) {
                // Passing an explicit Class[] is equivalent to the varargs form used by the other
                // helpers.
                Constructor constructor = forName.getConstructor(new Class[]{String.class, Integer.TYPE});
                if (constructor != null) {
                    Object newInstance = constructor.newInstance(new Object[]{siteId, Integer.valueOf(profileId)});
                    if (newInstance instanceof AdPlatform) {
                        AdLog.d("framework","创建PubMatic成功");
                        return (AdPlatform) newInstance;
                    }
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        AdLog.d("framework","创建PubMatic失败");
        return null;
    }

    /**
     * Uses the single-String pattern written with explicit arrays. The behaviour matches the
     * varargs helpers.
     */
    public static AdPlatform createStartioPlatform(String appID) {
        try {
            Class forName = Class.forName("com.jalvator.ads.adapter.startio.StartioAdPlatform");
            if (forName != null) {
                Constructor constructor = forName.getConstructor(new Class[]{String.class});
                if (constructor != null) {
                    Object newInstance = constructor.newInstance(new Object[]{appID});
                    if (newInstance instanceof AdPlatform) {
                        AdLog.d("framework","创建start.io成功");
                        return (AdPlatform) newInstance;
                    }
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        AdLog.d("framework","创建start.io失败");
        return null;
    }

    /**
     * Follows the single-String pattern.
     */
    public static AdPlatform createBigoPlatform(String id) {
        try {
            Class bigoClass = Class.forName("com.jalvator.ads.adapter.bigo.BigoPlatform");
            if (bigoClass != null) {
                Constructor<?> constructor = bigoClass.getConstructor(String.class);
                if (constructor != null) {
                    Object object = constructor.newInstance(id);
                    if (object instanceof AdPlatform) {
                        AdLog.d("framework","创建Bigo成功");
                        return (AdPlatform) object;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AdLog.d("framework","创建Bigo失败");
        return null;
    }

    /**
     * Needs a (String, String) constructor. accountID is passed first and siteID second, in the
     * same order as the two pieces of the id.
     */
    public static AdPlatform createHeliumPlatform(String accountID, String siteID) {
        try {
            Class heliumClass = Class.forName("com.jalvator.ads.adapter.helium.HeliumPlatform");
            if (heliumClass != null) {
                Constructor<?> constructor = heliumClass.getConstructor(String.class, String.class);
                if (constructor != null) {
                    Object object = constructor.newInstance(accountID, siteID);
                    if (object instanceof AdPlatform) {
                        AdLog.d("framework","创建Helium成功");
                        return (AdPlatform) object;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AdLog.d("framework","创建Helium失败");
        return null;
    }

    /**
     * Follows the no-argument pattern, and any instantiation failure is caught.
     */
    public static AdPlatform createGamPlatform() {
        try {
            Class gamClass = Class.forName("com.jalvator.ads.adapter.gam.GAMAdPlatform");
            if (gamClass != null) {
                Object object = gamClass.newInstance();
                if (object instanceof AdPlatform) {
                    AdLog.d("framework","创建GAM成功");
                    return (AdPlatform) object;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AdLog.d("framework","创建GAM失败");
        return null;
    }

    /**
     * Follows the no-argument pattern, reached from createPlatform regardless of id.
     */
    public static AdPlatform createMaxPlatform() {
        try {
            Class maxClass = Class.forName("com.jalvator.ads.adapter.max.MaxPlatform");
            if (maxClass != null) {
                Object object = maxClass.newInstance();
                if (object instanceof AdPlatform) {
                    AdLog.d("framework","创建MAX成功");
                    return (AdPlatform) object;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AdLog.d("framework","创建MAX失败");
        return null;
    }

    /**
     * Follows the no-argument pattern. A class that loads but does not implement AdPlatform yields
     * null.
     */
    public static AdPlatform createA4GPlatform() {
        try {
            Class a4gClass = Class.forName("com.jalvator.ads.adapter.a4g.A4GAdPlatform");
            if (a4gClass != null) {
                Object object = a4gClass.newInstance();
                if (object instanceof AdPlatform) {
                    AdLog.d("framework","创建A4G成功");
                    return (AdPlatform) object;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AdLog.d("framework","创建A4G失败");
        return null;
    }

    /**
     * Follows the single-String pattern.
     */
    public static AdPlatform createVunglePlatform(String id) {
        try {
            Class vungleClass = Class.forName("com.jalvator.ads.adapter.vungle.VungleAdPlatform");
            if (vungleClass != null) {
                Constructor<?> constructor = vungleClass.getConstructor(String.class);
                if (constructor != null) {
                    Object object = constructor.newInstance(id);
                    if (object instanceof AdPlatform) {
                        AdLog.d("framework","创建Vungle成功");
                        return (AdPlatform) object;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AdLog.d("framework","创建Vungle失败");
        return null;
    }

    /**
     * Follows the single-String pattern, with the same catch-all failure path.
     */
    public static AdPlatform createLinePlatform(String id) {
        try {
            Class lineClass = Class.forName("com.jalvator.ads.adapter.line.LineAdPlatform");
            if (lineClass != null) {
                Constructor<?> constructor = lineClass.getConstructor(String.class);
                if (constructor != null) {
                    Object object = constructor.newInstance(id);
                    if (object instanceof AdPlatform) {
                        AdLog.d("framework","创建Line成功");
                        return (AdPlatform) object;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AdLog.d("framework","创建Line失败");
        return null;
    }

    /**
     * Follows the single-String pattern. createPlatform calls it only when the id splits into
     * exactly one piece.
     */
    public static AdPlatform createInMobiPlatform(String id) {
        try {
            Class inMobiClass = Class.forName("com.jalvator.ads.adapter.inmobi.InMobiAdPlatform");
            if (inMobiClass != null) {
                Constructor<?> constructor = inMobiClass.getConstructor(String.class);
                if (constructor != null) {
                    Object object = constructor.newInstance(id);
                    if (object instanceof AdPlatform) {
                        AdLog.d("framework","创建InMobi成功");
                        return (AdPlatform) object;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AdLog.d("framework","创建InMobi失败");
        return null;
    }

    /**
     * Follows the single-String pattern.
     */
    public static AdPlatform createHiSavanaPlatform(String id) {
        try {
            Class hiClass = Class.forName("com.jalvator.ads.adapter.hisavana.HiSavanaAdPlatform");
            if (hiClass != null) {
                Constructor<?> constructor = hiClass.getConstructor(String.class);
                if (constructor != null) {
                    Object object = constructor.newInstance(id);
                    if (object instanceof AdPlatform) {
                        AdLog.d("framework","创建HiSavana成功");
                        return (AdPlatform) object;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AdLog.d("framework","创建HiSavana失败");
        return null;
    }

    /**
     * Needs a (String, String) constructor. id and id2 are passed in the order they appeared
     * around the "#" separator.
     */
    public static AdPlatform createToponPlatform(String id, String id2) {
        try {
            Class toponClass = Class.forName("com.jalvator.ads.adapter.topon.ToponPlatform");
            if (toponClass != null) {
                Constructor<?> constructor = toponClass.getConstructor(String.class, String.class);
                if (constructor != null) {
                    Object object = constructor.newInstance(id, id2);
                    if (object instanceof AdPlatform) {
                        AdLog.d("framework","创建Topon成功");
                        return (AdPlatform) object;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AdLog.d("framework","创建Topon失败");
        return null;
    }

    /**
     * Follows the no-argument pattern. Like every helper, it returns either a constructed
     * AdPlatform or null, never an exception.
     */
    public static AdPlatform createKwaiPlatform() {
        try {
            Class kwaiClass = Class.forName("com.jalvator.ads.adapter.kwai.KwaiAdPlatform");
            if (kwaiClass != null) {
                Object object = kwaiClass.newInstance();
                if (object instanceof AdPlatform) {
                    AdLog.d("framework","创建Kwai成功");
                    return (AdPlatform) object;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AdLog.d("framework","创建Kwai失败");
        return null;
    }
}
