/*
 * Extends the license manager with a flag for the Distributed Reviews feature, which checkLicense
 * computes and isDistributedReviewsEnabled rechecks. checkLicense must run first, because it
 * stores the license state and sets the flag; until it runs, the getter caches false. The class
 * also supplies the two license sources, a revocation test on license keys, a trial expiry test, a
 * domain membership test for e-mail addresses, and the text describing when a preview or license
 * expires. Instances come only from create, since the constructor is private.
 */
package norterex;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/** License manager for NorteRex that also tracks whether Distributed Reviews are enabled.
 */
public final class DistributedReviewLicense extends LicenseManager{
  /**
   * The last state passed to checkLicense, which isDistributedReviewsEnabled reads for its demo
   * check.
   */
  private LicenseState licenseState;
  /**
   * Null means not yet decided. checkLicense fills it on its first call or when forced, and
   * isDistributedReviewsEnabled turns null into false.
   */
  private Boolean distributedReviewsEnabled;

  public static DistributedReviewLicense create(@NotNull Path licenseDir, @NotNull AppSession session) {
    return new DistributedReviewLicense(licenseDir, session);
  }

  /**
   * True when the license property "AddOn" exists and contains "review" in any letter case; for
   * example, "Review,Reports" passes. A missing property gives false.
   */
  public static boolean hasReviewAddOn(@NotNull LicenseDetails license) {
    String addOnLicense = license.getProperties().get("AddOn");
    return addOnLicense != null && addOnLicense.toLowerCase().contains("review");
  }

  /** Returns whether the domain of the given e-mail address is one of the listed domains.
   * The domains are compared by their SHA digests. */
  public static boolean isListedDomain(@NotNull final String email){
    // Uses the last '@', so for "x@y@host" the domain is "host". An address without '@' is not
    // listed.
    final int iAt = email.lastIndexOf("@");
    if (iAt < 0){
      return false;
    }else{
      final String domain = email.substring(iAt+1).toLowerCase();
      // digests of the listed domains
      final String[] domainHashes = new String[]{
          "5zXzqzKDUzjV2glGx58epZtuYqO", "jBmMLcder82mv2MZIWjnH4gDLNn", "xsglClxssVKNkC897uBmqskswvH", "LjJ2OCRETZYFAokicX498upsxmg",
          "vH83rZpFHe3hYWF5stmrWgUbaf4", "Ju7U5iQzozVAZNCggU5rTZ3Kb6M", "mFvfmhJEYOwCEWXMOI7PQgm1Gf", "jjgpWLMeJgD6sqAuai3MDrHFb3y",
          "dUKoY1kGxrv9YqEwV6a8yO3kPdM", "Ef1SdNr1NFfdYov2CEXL1YM1RiH", "GBrl5eWjsnqzYGKvynC6QHbvIbm", "QWBgHA3vjxHTyV7tfOgyqDEMKfM",
          "5V5w1ZHsyXoKxP98XQtfmsyATXO", "xp7pTZItmPS27in84xP9nWb6Qyw", "bzm9zz9xErAOgFtVbfL8Gh8HyhN", "ScfX6RlwqThGiReYSmBYicunwHn",
          "gc8a8GiyDrYkmU1WwYfSsF1M7D9", "BiRzqNXtOKdS7RZm1V3NxDMZMFv", "9sP9QzDDrkBsGx7MmRK9vxGGdgR", "b8Ng4EdKoyToA1kx3H6WbZUVHoX",
          "48rx8akyouXXSmN41Nk1XdXf3ei", "KtdRvxAWaMwbeLzJ34JqcUlCHha",
      };
      try{
        // "SHA" is the JCA name for SHA-1, and if the platform lacks it the address counts as not
        // listed instead of failing. The lowercase domain is hashed as UTF-8 bytes, and the digest
        // is encoded in the reduced Base32 form so it can be compared as text with the listed
        // entries.
        final MessageDigest sha1Digest = MessageDigest.getInstance("SHA");
        sha1Digest.reset();
        sha1Digest.update(domain.getBytes(StandardCharsets.UTF_8));
        final String domainDigest = com.miratra.q.io.ByteEncoding.encodeBytesAsReducedBase32(sha1Digest.digest()).getText();
        return Arrays.asList(domainHashes).contains(domainDigest);
      }catch(final NoSuchAlgorithmException x){
        return false;
      }
    }
  }

  /**
   * Appends either a preview expiry note or the ordinary license info to buf. The beta expiry date
   * is shown unless the setting hideBetaExpirationDate is true. For a preview license that expires
   * before the beta, the beta date is dropped, so appendLicenseInfo reports the earlier license
   * instead. Non-preview licenses keep the beta date whenever one exists.
   */
  public static void appendExpiration(LicenseState state, LicenseFile file, StringBuilder buf) {
    final LicenseDetails license = file.getLicense();
    final boolean isPreview = license.isPreview();
    final Date licenseExpiration = state.getExpiryDate();
    final boolean isHidden = Settings.getBoolean("hideBetaExpirationDate", false);
    Date betaExpiration = isHidden ? null : BetaInfo.getInstance().getExpiryDate();
    if (isPreview && licenseExpiration != null && betaExpiration != null && licenseExpiration.getTime() < betaExpiration.getTime()) {
      betaExpiration = null;  // license expires earlier
    }

    if (betaExpiration != null) {
      buf.append(" (preview expires on ");
      // Writes the full US English month name followed by the day of month, with no year.
      final SimpleDateFormat format = new SimpleDateFormat("MMMM d", Locale.US);
      buf.append(format.format(betaExpiration));
      buf.append(")");
    } else {
      LicenseManager.appendLicenseInfo(license, state, buf);
    }
  }

  /**
   * Returns two sources, each built from two encoded key strings and two flags. They differ in
   * their strings and in the second flag, which is false for the first source and true for the
   * second.
   */
  @Override
  protected List getLicenseSources(){
    final List ret = new ArrayList();

    ret.add(new LicenseSource(
        "6x9-rgjxH-O<hHr-rK8b2-tewdA-YQYnH-qyqrd-0>dK2-DO099-Ju35b-Gfbj>-zXiS6-dl3s1-lJS6F-" +
        "a5haI-qWnWD-aJD<J-<oXq3-1GKW1-0QDdK->1bOm-5huJG-r4IQo-P5Tqr-HZXPV-3<pwG-dT4wM-" +
        "lxPw<-DPgHF-PWluN-NMfBA-lkAtJ-axm6b-uMmj>-9Q1Sc-vYQuH-4QuNU-o3zGo-T1roz-W36SH-" +
        "us1th-IIa29-f6ChB->A00m-Vshw<-fGRDk-<rUqO-eGJ4y-s3c96-yaBSu-QYjNh-vgowV-73<Oo-" +
        "3FGee-OKCwL-cfx<8-Eg4g6-s<HLX-VVwOS-12KdE-MXLeo-Q<WPV-Z6VEA-Y5jsk-NFTyK-qV<73-" +
        "fDxLG-3O1yf-7fDgt-ezliw-blVfH-1ldg0-UY>sH-fgqUJ-cGQQF-WutB5-mJx2Q-O6ma6-YWkGW-" +
        "NnXD6-yXd4X-HFWxF-9g7nb-tKi>s-ZFgt3-XxiM8-LgUif-a<4Nu-obMkd-EVTeS-wJmCN-Mrb39-" +
        "tJtxZ-b6KBH-dvqsx-7l0Dr-ra27v-hCkMk-ca<bV-T2ddK-coAN6-idbm3-sTCez-Ym1Xu-ymTTT-" +
        "o0lUI-UWLoS-V5RzV-1Me7k-tRQjN-mVxsX-svi2h-0hx6s-alAvX-bpFh8-laLX<-8IfAl-OH2AX-" +
        "XpY2l-rMI1B-Q7DBa-ykA55-Pn1VF-HNJqo-VCqdc-<H7PZ-Z8bzl-D4t8j-DAPRP-9xOFz-4gq<z-" +
        "xERdD-WYhhc-xLe2F-cUUoL-LjpY>-st9Yp",
        "2Y-U>hu8-sgtBk-RVsG7-tFY8Y-8cWzi-z8q71-pTL8r-0TzOF-sIsiR->EwCK-Vh4qK-OONAA-wigu5-" +
        "UASxp-6qr8x-oBZud-d92Gb-00fmc-Y7GUk-jsj2h-mbtVn-M8lsw-ccDXO-oj0pd-jRSPH-gPu8f-" +
        "p<i5K-OMAuG-Jla28-9m2OW->Nb24-KdbX2-LHzYE-IjPNN-SvD8U-Txe6G-iQxrg-KUG1p-2tvsC-" +
        "vMs<1-S9p2y-tg>X1-IVETg-Go9QK-LJ>Gv-x<Npk-RteKw-ZZa>w-uIgUW-lxxZx-YNR3N-JpD3W-" +
        "VPvkf-YsrQ6-a2nrE-fRcSc-1eqLS-XkEwI-8NH7B-qtgeB-YImxr-Iy<90-w<LQm-Xy0Mu-dVv>V-" +
        "2q3N1-FXFVo-bUvQB",
        true, false));

    ret.add(new LicenseSource(
        "A8v-aKj5V-T9wo9-ZvBhF-cePE4-aQ6Yp-xXADH-rulfG-eCNX5-ehuK0-3Yn5F-jrcLU-mNqvo-" +
        "ntIbE-EIWvZ-MGm97-iWMPn-MB49O-2LNRk-yUtVV-J8siM-xil3R-bky>L-N31Sq-A>Mk<-tIHXd-" +
        "ZqODD-n9ysI-<i<Ka-EwC5r-IX8UG-lwpJq-ENysA-QyPft-3st>w-VFY<n-GvpK>-wQBZT-nxTqP-" +
        "MEzSm->OdGN-4JPzf-NngPK-2BuTM-HZx>x-jAKNa-HXmpS-f2rq7-LTYsI-rkAld-adQbj-tUSWq-" +
        "zKJPl-uKT1K-uqgVu-xX118-zw8bv-TGRDK-kx0GK-EDNzu-VWxAQ-1ShFX-wBvnj-qVecg-uD9sH-" +
        "lHlB3-QtI9S-cspLv-hlWD2-p5804-b0dvp-3PC7J-W1WAu-WFjXL-x7rrp-cWsCi-f<bGk-xsDRH-" +
        "kll8z-SWFDG-DfXAg-uaMPQ-dL>H>-wzruv-QhXM5-I1n<Q-FPgvc-OIgpm-2Pu>K-q15zI-77js1-" +
        "mLIDH-W2Mlz-VfrKA-kmn7T-fPPUr-aPnFn-wsCoa-kuMWq-eSqCu-HoSUo-IFTB6-GE0m7-Yocr7-" +
        "<x2Dt-EDGp0-N91>C-m>O8F-wPOOM-zRbnj-OK2sL-vDms9-afpiV-N>>61-uclHU-OcZhW-Xxphi-" +
        "xKeCv-u5Ghz-2rrD3-Fiy0N-O9nVY-uW9Rl-otY>k-i1Rh<-yotN7-7sIdv-mnZoK-4Alx<-0PgHA-" +
        "GQffS-OHWt0-Z>WbY-ddegC-Rm>HT-HbAwY-nlxrT",
        "2I-KEC<X-oTrRr-YC64E-xoMzM-9XWNq-qVMgQ-v5A<D-hyra1-N5qkB-2SIL>-P>uQY-h6dlC-" +
        "Dtiq<-I1V5h-WlFth-Y0UB3-1>zg3-P><iH-koEK4-v3K60-Gd>2A-ydMRv-fF3Fu-Oe1fk-vtn8o-" +
        "xjPlu-xyZy6-P>XsA-IjpDu-zBrFa-8vifT-WFvT1-CzqZA-g<HaV-9mymc-TUUmT-<LIyl-FrxrS-" +
        "Xrbjd-zi5Bf-4iO<e-vQzSP-nkEBp-5S<SZ-LRPde-0xXx0-FYnX9-8fqWG-lNXwz-mK2RA-J1p2g-" +
        "PNasW-o<xFI-ohydb-d5wFc-46pKg-ZYwrf-X6dVL-qYrSd-M97e1-<Bcwo-<yEMl-0vAPA-6>8gF-" +
        "ZjbLV-Cm4Ig-<i1VV-OusNv",
        true, true));

    return ret;
  }

  @NotNull
  @Override
  public LicenseCheckResult checkLicense(@NotNull LicenseState licenseState, boolean force) {
    this.licenseState = licenseState;
    // The state is stored on every call, forced or not, so isDistributedReviewsEnabled always
    // tests the state from the most recent check.
    final LicenseCheckResult ret = super.checkLicense(licenseState, force);
    // The flag is computed once and then kept, and only force recomputes it. A later unforced call
    // therefore leaves an earlier false unchanged, including the false the getter caches when it
    // runs first.
    if (distributedReviewsEnabled == null || force){
      final LicenseDetails license = getLicense();
      // An UNKNOWN result decides by the review add-on alone; any other result enables the feature
      // only for perpetual or demo licenses.
      if (ret == LicenseCheckResult.UNKNOWN){
        this.distributedReviewsEnabled = hasReviewAddOn(license);
      } else{
        this.distributedReviewsEnabled = license.isPerpetual() || LicenseState.isDemo(licenseState, license);
      }
      final JdkLogger log = LoggerFactory.getLogger("norterex.license");
      log.info("Distributed Reviews are " + (distributedReviewsEnabled ? "enabled" : "disabled") + ".");
    }
    return ret;
  }

  @Override
  protected boolean isRevoked(@NotNull LicenseDetails license) {
    final String key = license.getKey();
    return "8wy-XIvdO-xnOdw-k0dn8-p05lQ-YL<XN-8<WXU-fKNRd-9FraB".equals(key) ||
        key.startsWith("3qByqz6YYLEDUR3HLQ4qM8uWIRJmZpStoKy28Y71g3Bf8U565pL") ||
        key.startsWith("6EoDCqoIOayIhsCh2Jo3GO8nqeso18RrNjNpMuaa45xfsVEBJuC") ||
        key.startsWith("7N34GdaPKFDXOLfgMhlGcTPY1842d22JXVMUxs6xqUrQxT1XMWt") ||
        key.startsWith("5q2uqZIsYxKosPFzIWDQBuodUSZkCNee3oLxYPzIVCiJZkzGXfd") ||
        key.startsWith("wY9YPlAhSWop4hBkhuBotTEPgd7dNVFyXothwXREVRrAew9vC1F") ||
        key.startsWith("6ss8uI4DFujXINv8LFsVQjNsO7GaKksmRwADRn8rTTS83BAGhhf") ||
        key.startsWith("6riyKZduKC6inj1dyeH8XKUvaNLSW4QNeiYyT5bKxi6ikVgjnCC") ||
        key.startsWith("WQ2wnmARVRinFDgPXFhFYvztKL6EAXXKI9gauCLCpZ2rsnPZMh1") ||
        key.startsWith("IXo3137aaNefXAwzcQor1Oaqo9tcljnuYzkcYeZtxdhs92yfu9n") ||
        key.startsWith("4ILuq638cA5Sizhm3BdYLMrsHK7kkZyV7hTGqGcodGZyePCIzkt") ||
        key.startsWith("7pXEIqNwczqBQMVWWmWglMkRkCDBNEeuE5U289f9mDIqMMBVTNs") ||
        key.startsWith("4mttUPLr11neKdfWUTYQ9cD5MXughwryTPMcOxlwBAMzsWYSejq") ||
        key.startsWith("5jf7qe15QNgjGKBrtzuzsPJcq296YpjkIuGPQ7h8HoX1VN7yTpg") ||
        key.startsWith("2J1mFjWUToc7jQp4fXN5QMs81UQjaYjrg2yCDoJypxEMaeTYFPG") ||
        key.startsWith("5vbM74GQz7QOUlAWaYVWGhwZZejEbhfR8Te4iHI98UqmLBC8UVP") ||
        key.startsWith("3jHc7wXFMHfshgrRKhEiECzESzb76eMNtepm1FGncpeHHDojmbz") && isPastDate("2020-10-17") ||
        key.startsWith("5WGkE5G8zefiw8Z4fvdyvMKslXKxqV8OFceJrPV3d5mZdtP8wny") ||
        key.startsWith("ARMM6vcMSnLwhUloWnnwVBaUM1FCXOe6QfKMDtpUPnX6uEJN5Nb") ||
        key.startsWith("5yHvri2XCHesvoyKooafQhMivgQ1N7Dd35nsvrcoHjkhb8N7nge") ||
        key.startsWith("55bVBKrVtT41SMVWRWweJrK4Zn7SfkrKGOmS6zgJwggpQEP3SIX") ||
        key.startsWith("3HiZ2ZeOvidRNiOhuoJhLxHgWsJfaCITbagLoXRxUPFzjGXxM3b") ||
        key.startsWith("2psRYTN3U4jDy8HAJuJKFWASo9OfZXYgpenMHmbONeU3FHz4SGL") ||
        key.startsWith("57FblU4b7KeilcoYVSLGMkHYoIiHopH4NRFeGXJWjfm8wd4VPgs") ||
        key.startsWith("3SLci34Cf4MGT5Dw3yvzYJXsNHycqVkHhE8li2VapTAgpjhLzYY") ||
        key.startsWith("398X9bPeLAlsmultTJZVXtlhcOdt9ZKAUzYMkL59Zg3USkNwfhZ") ||
        key.startsWith("3T9wxd1Sk8cTY9bEWzKzpziHJPICbnllJODVIow7sEEFs4J4Tsp") ||
        key.startsWith("6wuTXOrnbcJkgLpMRzOLXHH6GSdLeEESLcFcReM61USSIma2ugT") ||
        key.startsWith("6bMjWkf7c3ZXgRS683EI2rCmqwwrBZuEPBFE7eetjOl34wYrJ31") ||
        key.startsWith("5lYVaAh8jVNkXvIkBYm8yUnRxJS2Pmt8jWkFOpPUUkGOyVEMZjX") ||
        key.startsWith("5POaA1TqElRhf46tNvJ2QtFGyXvo3aorIWmDTMNlW4gG5DnX4GN") ||
        key.startsWith("sJ8WEkLFv3zcLmzw2sdAPTWb9sLmlyCAeGojdWhsIuQDPqa6PS5") ||
        key.startsWith("6V3cflfi9oMyxOzvoGLM2ABnaXef8BsOfLSfwejGsWd1zUO5XxQ") ||
        key.startsWith("4K519Ktif8eYH8o4MSMLLyRyc1RLdtW3pTGtzYhTOO1itHpvRi2") ||
        key.startsWith("3uD3ZzBmm2iE9swrnVaUYW6l2NC8JNCJ87XGTxOsMdZP4grrjuK") ||
        key.startsWith("6j3NMEQWVenmKYR6IRMchMCLbrPhgOhIKWf1i8MndXDnpHVXymQ") ||
        key.startsWith("3QeuiNh3OfLgeRbGQarZSmoj8bYpCu93trxnGvoQAFW9tzjsqsr") ||
        key.startsWith("4gdE89O72VDKnZYyEWvaMV8DUeO3Uy22vMfNdEyzZ3gcg649Quq") ||
        key.startsWith("rnAGMxzA19nM2RqHoMgme8IpyFYdRR51LEl8cDmwTbHDAYJH9hF");
  }

  @Override
  protected boolean isTrialExpired(@NotNull LicenseDetails license) {
    final Date trialEnd = license.getProperties().getTrialEnd();
    return trialEnd == null;
  }

  /**
   * Uses the same logger name as the enablement messages.
   */
  private DistributedReviewLicense(@NotNull Path licenseDir, AppSession session) {
    super(licenseDir, session, LoggerFactory.getLogger("norterex.license"));
  }

  /**
   * Combines the cached flag with a fresh look at the current license. A false flag returns at
   * once, including the false stored here when checkLicense has not run, so licenseState is read
   * only after checkLicense has set it. A true flag is confirmed again: perpetual or demo licenses
   * pass, and others need the review add-on. Without the add-on this returns false, while the
   * cached flag stays true.
   */
  public boolean isDistributedReviewsEnabled() {
    if (distributedReviewsEnabled == null) {
      LoggerFactory.getLogger("norterex.license").debug("Distributed Reviews state unclear.");
      distributedReviewsEnabled = false;
    }
    if (!distributedReviewsEnabled) {
      return false;
    }
    final LicenseDetails license = getLicense();
    if (license.isPerpetual() || LicenseState.isDemo(licenseState, license)){
      return true;
    }else{
      final boolean ret = hasReviewAddOn(getLicense());
      if (!ret){
        LoggerFactory.getLogger("norterex.license").debug("Distributed Reviews are switched off now.");
      }
      return ret;
    }
  }

  /**
   * Parses the text with DateUtils.parseDate and compares it to the current clock in milliseconds.
   * A date that cannot be parsed counts as past, so the revocation it guards takes effect.
   */
  private static boolean isPastDate(String dateText) {
    try {
      Date date = DateUtils.parseDate(dateText, true);
      return System.currentTimeMillis() > date.getTime();
    }catch(ParseException e) {
      return true;  // force expiration
    }
  }
}
