/*
 * Builds the objects used to check for and apply application updates. One is an auto-updater with
 * its changelog, notification and download addresses. The other is an update-check request that
 * carries a query URL, platform tags and an install id. createCheckRequest first gives the license
 * state an install id if it has none, then formats that id into the request and the URL. The id
 * comes from a hash of the repository user id when one is available, and otherwise from a random
 * number prefixed with x.
 */
package norterex;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import com.miratra.common.io.ByteArraySource;
import com.miratra.common.io.Codec;
import com.miratra.common.io.IoUtils;
import com.miratra.sc.application.Application;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UpdateChecker {
  /**
   * Whether the update check actions are offered.
   */
  public static final boolean enabled = Settings.getBoolean("updateCheck.enabled", true);

  public static AutoUpdater createUpdater(NodeListener nodeListener,
                                                BackgroundContext repository,
                                                Application environment,
                                                UpdateCheckRequest request,
                                                SecretValue secret,
                                                LicenseState licenseState) {
    VersionInfo versionInfo = VersionInfo.getInstance();
    // Early-access builds get a suffix on the changelog address.
    final String url = "https://www.vendor.example/deepgit/changelog" + (VersionInfo.getInstance().isEap() ? "-eap":"") + ".txt";
    String autoUpdatedUrl = "https://www.vendor.example/deepgit/autoupdated?id=" + UpdateChecker.formatInstallId(licenseState) + "&build=";

    // The context takes the update and install directories from the request and the secret wrapped
    // as a supplier; the handler and the updater share this context.
    UpdateContext context = new UpdateContext(null, versionInfo, request.getUpdateDirectory(), request.getInstallDirectory(), new SecretSupplier(secret), repository);

    UpdateHandler handler = new UpdateHandler(nodeListener, environment, url, autoUpdatedUrl, context, null, versionInfo);

    return new AutoUpdater(handler, request, null, context, repository, "https://vendor.example/updates/deepgit/latest-" + VersionInfo.getInstance().getLatestSuffix());
  }

  private static String formatInstallId(@Nullable LicenseState licenseState) {
    String uid = licenseState != null ? licenseState.getUid() : null;
    // A missing license state or uid becomes an empty string, which is then truncated to 10
    // characters and padded with '0' characters.
    return StringHelpers.padAt(StringHelpers.truncate(StringHelpers.nullToEmpty(uid), 10), 10, 0, '0');
  }

  @NotNull
  public static UpdateCheckRequest createCheckRequest(LicenseState licenseState, UserPreferences preferences, ResultHandler resultHandler, SettingsHolder settings, String source)
  {
    // Must run before formatInstallId so that the request carries a stored id rather than an empty
    // one.
    ensureInstallId(licenseState);
    VersionInfo versionInfo = VersionInfo.getInstance();

    // The URL's type parameter receives stat, not type; type goes to the request itself.
    String type = "checking";
    String stat = "free";
    String installId = formatInstallId(licenseState);
    // Pairs two values decoded from fixed encoded strings and hands them to the request.
    ControlPair pair = new ControlPair(
      Codec.decode("4nY-iCH<O-tXFRt-lOBIX-0iBIv-xLMem-nFKf4-fS48i-P5eM1-FFRq<-q6MWi-BbBoF-f6urL-<d6YB-avfUK-oQUdr-F<XpE-eJIfH-Fprmc-SW>kT-yAO2m-51vD1-vvN9R-o8oT6-NQoH>-CJGq2-8dt68-19kqZ-dGYOX-Lp04G-D6a5t-kobXo-F3t3Z-XXJgZ-f98U5-nECQA-9Zab9-UzHOu-BHmYh-S9tyU-OYCcB-ZBNmF-HMrFG-M9F6o-Mjqz0-WqHuv-9jCFB-UCIb9-tF7gb-j0t7g-XFHWK-b>aaO-0zgss-jRji>-UKex9-t0NfM-<7b3Q-8DtnC-ykBHn-etxqO-QANz3-8BGAJ-7JI7N-PV55g-fwiED-2GYCv-cbgnc-<8pNq-DR4C6-e43GP-fmDy7-nkcJR-HoNi3-QEnlb-Hllo<-mnQJr-2N9M3-s3mGb-pAXiM-kEEf8-IVOTG-sCsmE-gA<qW-26Xpk-g84Ig-Fb3yB-N6d4E-tyx4u-AuZYs-o9b23-PUK4b-7yZ6H-5Sk8v-i0DhC-lS>pM-yDv7u-AXx99-dqCnM-mhQ3n-KUsmT-KkhME-NLGMO-72LU9-ugmpj-YnHL1-pooT6-JB88i-gjTZ9-rwkrp-7m>ua-YVblC-3cuLi-5hLJa-qnrdB-EY>wH-xiRnW-qDVWE-5CVB5-J4PW2-P<TAI-XfOiw-mkiyT-O4CHa-2<1DF-lgUk1-qYOX8-uIX2y-rA2z<-LmQMh-DyDl0-jblcx-trA1M-yDhmD-L<kzJ-aVKoW-bTVpf-wPy7Z"),
      Codec.decode("3<-EcUAR-jUJnw-0xIJ6-mW2dy-GmTUq-Uaeye-0<bvM-b10ll-M2YWm-L5roU-thkVX-adi0q-XJOIY-ODfXF-XA>3N-sczc9-epjS1-0mjRj-SJMUO-1y3PW-aSOXe-6uVtO-HDMyE-CEQki-vNnGV-BAoIf-hOvdI-gff10-Ev<Iy-UUNbR-5BQG3-mM4U>-O7eot-yevRM-LlXZR-5Ichy-62wHx-r2x6>-ptWES->oFXY-dtXaf-Qxtwf-2FLO<-IKmj>-IohR0-zPuTi-UQ7w0-DQqpK-kRC1R-WEzv2-zwhrN-pDVD0-BndqP-lR8Sj-j7KG6-0R3S>-lJz5p-wDtqv-yl9Pk->7zVH-B7Zsx-YOfkN->ZrdL-iPLkH-NdH4a-3dbXS-YUf3f-gFGpB"));

    URL onUpdate = buildCheckUrl(stat, installId, versionInfo, preferences, source);

    Set<String> extraTags = new HashSet<String>();
    // Windows is tagged as win; other systems use their OS name.
    extraTags.add(OsKind.CURRENT == OsKind.WINDOWS ? "win" : OsKind.CURRENT.getName());
    extraTags.add("update-check-v2");
    extraTags.add("build-" + versionInfo.getBuild());
    extraTags.add("version-" + versionInfo.getVersion());

    return new UpdateCheckRequest(onUpdate, versionInfo, "free", extraTags, installId, RepositoryLabels.getLabelB(), resultHandler, settings, type, pair);
  }

  private static void ensureInstallId(@NotNull LicenseState licenseState) {
    // An existing uid is kept, so the id stays the same across checks.
    if ((licenseState.getUid() != null)) {
      return;
    }

    String keyFp = RepositoryLabels.getUserId();
    String uid = null;

    if (keyFp != null) {
      try {
        // The user id bytes are hashed, the result is parsed as a number, and its absolute value
        // is written in base 32 and cut to 12 characters.
        String fingerprintHashHexPrefix = IoUtils.computeHash(new ByteArraySource(keyFp.getBytes()));
        String hashNum = new BigInteger(fingerprintHashHexPrefix).abs().toString(32);
        hashNum = StringHelpers.truncate(hashNum, 12);

        // avoid a leading zero
        if (hashNum.startsWith("0")) {
          // Replacing the zero instead of stripping it keeps the length; for example 0ab3 becomes
          // 1ab3.
          hashNum = "1" + hashNum.substring(1);
        }

        uid = hashNum;
      }
      catch (NoSuchAlgorithmException ignored) {
      }
      catch (NumberFormatException ignored) {
      }
      catch (IOException ignored) {
      }
    }

    // Reached with a null uid when there is no user id or when hashing or parsing failed. The
    // fallback is x plus at most 11 random decimal digits, so 4821907736120055831 gives
    // x48219077361.
    if (uid == null) {
      uid =
        "x" +
        StringHelpers.truncate(String.valueOf(Math.abs(new Random().nextLong())), 11); // char 2nd - 12th: random part
    }

    // The id is stored on the license state, so later calls reuse it.
    licenseState.setUid(uid);
  }

  @NotNull
  private static URL buildCheckUrl(@NotNull String type,
                                   @NotNull String installId,
                                   @NotNull VersionInfo versionInfo,
                                   @NotNull UserPreferences preferences,
                                   @NotNull String source)
  {
    try {
      StringBuilder builder = new StringBuilder();

      // Each value is URL-encoded as UTF-8; a null value leaves its parameter empty.
      builder.append("https://www.vendor.example/deepgit/autoupdate?type=");
      appendEncoded(type, builder);
      builder.append("&version=");
      appendEncoded(versionInfo.getVersion(), builder);
      builder.append("&build=");
      appendEncoded(String.valueOf(versionInfo.getBuild()), builder);
      builder.append("&os=");
      appendEncoded(Settings.OS_NAME, builder);
      builder.append("&osv=");
      appendEncoded(Settings.OS_VERSION, builder);
      builder.append("&java=");
      appendEncoded(JavaInfo.getVersion(), builder);

      builder.append("&bugtraces=");
      // In debugging runs the bugtraces value becomes debugging-on or debugging-off.
      if (Environment.debugging) {
        appendEncoded("debugging-", builder);
      }
      appendEncoded(preferences.isBugtracesEnabled() ? "on" : "off", builder);

      // The id parameter is left out entirely when id suppression is on.
      if (!Environment.suppressId) {
        builder.append("&id=");
        appendEncoded(installId, builder);
      }

      builder.append("&source=");
      appendEncoded(source, builder);

      // The assembled string passes through decorateUrl before it is parsed.
      URL checkUrl = new URL(AutoUpdater.decorateUrl(builder.toString()));
      return checkUrl;
    }
    catch (MalformedURLException e) {
      // Checked URL and encoding exceptions are rethrown wrapped, so callers handle no checked
      // exceptions.
      throw new WrappedException(e);
    }
    catch (UnsupportedEncodingException e) {
      throw new WrappedException(e);
    }
  }

  private static void appendEncoded(@Nullable String text, @NotNull StringBuilder result)
    throws UnsupportedEncodingException
  {
    if (text == null) {
      return;
    }
    // Java always supports UTF-8, so the declared encoding exception is not expected here.
    result.append(URLEncoder.encode(text, "UTF-8"));
  }
}
