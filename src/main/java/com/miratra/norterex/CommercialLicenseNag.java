/*
 * Decides whether and how often to show licensing reminders and a promotional notification, based
 * on a detection result computed once in create(). create() runs the detection, may switch
 * TestMode on and wraps the result. configure() must run next: it reads the license state, the
 * release timing and the Git user identity, and sets licenseType, which showNagIfDue() needs
 * before it shows anything. showNagIfDue() throttles reminders by lastNagTime, and showReminder()
 * reopens its dialog until option 2 is picked. buildPromotion() and buildMessage() produce the
 * dialog and notification text these paths share.
 */
package com.miratra.norterex;

import com.miratra.git.core.executable.CgGitExecutable;
import com.miratra.norterex.chinadetection.DetectionResult;
import com.miratra.norterex.chinadetection.OsKind;
import com.miratra.norterex.chinadetection.SgCMode;

import java.nio.file.Path;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.Assertions;
import norterex.BetaInfo;
import norterex.ConfigAccessor;
import norterex.ConfigException;
import norterex.Dates;
import norterex.DialogParent;
import norterex.DialogResultHandler;
import norterex.Environment;
import norterex.GitExecutableSetting;
import norterex.GitRepository;
import norterex.Icon;
import norterex.LicenseChecker;
import norterex.LicenseDetails;
import norterex.LicenseState;
import norterex.LinkBuilder;
import norterex.LoggerFactory;
import norterex.NodeListener;
import norterex.UiPlatform;
import norterex.RegisterDialog;
import norterex.Settings;
import norterex.SystemLocale;
import norterex.Threads;
import norterex.TestMode;

public class CommercialLicenseNag
{
	/**
	 * Minimum gap between reminders in milliseconds, three hours (10,800,000) by default; the
	 * constructor asserts it stays between 0 and that value.
	 */
	private static final int delayBetweenNags = Settings.getInt( "debug.cmode.delayBetweenNags", 0, 3 * 60 * 60 * 1000, 3 * 60 * 60 * 1000 );
	/**
	 * Days after the release date before reminders may start; the constructor asserts it stays
	 * between 0 and 50.
	 */
	private static final int nagDelayDaysAfterRelease = Settings.getInt( "debug.cmode.nagDelayDaysAfterRelease", 0, 50, 50 );
	/**
	 * Evaluation reminders appear only on days of the year divisible by this value; with 3, day 90
	 * qualifies and day 91 does not.
	 */
	private static final int nagEvaluationFrequencyDays = Settings.getInt( "debug.cmode.nagEvaluationFrequencyDays", 1, 3, 3 );

	/**
	 * When set, reminders also run for beta builds and before the post-release delay has passed.
	 */
	private static final boolean forceInPreview =
			Settings.getBoolean( "debug.cmode.forceInPreview", Settings.readBoolean( "debug.cmode.forceInPreview", false ) );
	/**
	 * When set, reminders also run for purchased or non-evaluation licenses.
	 */
	private static final boolean forceForRegisteredUsers =
			Settings.getBoolean( "debug.cmode.forceForRegisteredUsers", Settings.readBoolean( "debug.cmode.forceForRegisteredUsers", false ) );

	private final DetectionResult chinaDetection; // null on error
	/**
	 * Construction time, which configure() uses to hold the first reminder until at least 10
	 * seconds after start-up.
	 */
	private final long startTime;

	/**
	 * Set by configure() and read by addNotification(); it stays false until configure() gets past
	 * its detection check.
	 */
	private boolean purchaseMade;
	/**
	 * Git user name and email from configure(); they stay null when no executable is set or the
	 * config cannot be read.
	 */
	private String userName;
	private String userEmail;

	/**
	 * Null until configure() completes; showNagIfDue() does nothing while it is null.
	 */
	private LicenseType licenseType;
	/**
	 * Time of the last reminder; while it is zero, the first showNagIfDue() call is due at once
	 * unless configure() moved it.
	 */
	private long lastNagTime;

	private boolean configured;

	@NotNull
	public static CommercialLicenseNag create()
	{
		try
		{
			// Detection runs against the UI platform mapped to an OsKind; any throwable in this
			// block yields an instance with no detection result.
			final DetectionResult result = SgCMode.detect( detectPlatform() );

			// TestMode is switched on when the result is both isChina and isRegional, or else when
			// the system locale equals zh_CN; it is never switched off here.
			if ( result.isChina() && result.isRegional() )
				TestMode.setEnabled( true );
			else if ( Locale.SIMPLIFIED_CHINESE.equals( SystemLocale.get() ) )
				TestMode.setEnabled( true );

			if ( Environment.debug )
				LoggerFactory.getLogger( "norterex.cmode" ).debug( String.valueOf( result ) );

			return new CommercialLicenseNag( result );
		}
		catch ( final Throwable t )
		{
			if ( Environment.debug )
				LoggerFactory.getLogger( "norterex.cmode" ).debug( t.getMessage(), t );
			// A null detection makes isCommercialUser false, turns configure and addNotification
			// into no-ops and makes getDaysLeft return a question mark.
			return new CommercialLicenseNag( null );
		}
	}

	@NotNull
	private static OsKind detectPlatform()
	{
		final OsKind platform;
		// Checks run in order, so the first matching platform wins and anything unmatched becomes
		// other.
		if ( UiPlatform.isWindows() )
			platform = OsKind.windows;
		else if ( UiPlatform.isMac() )
			platform = OsKind.osx;
		else if ( UiPlatform.isLinux() )
			platform = OsKind.linux;
		else
			platform = OsKind.other;
		return platform;
	}

	private CommercialLicenseNag( @Nullable final DetectionResult chinaDetection )
	{
		Assertions.check( 0 <= delayBetweenNags && delayBetweenNags <= 3 * 60 * 60 * 1000 );
		Assertions.check( 0 <= nagDelayDaysAfterRelease && nagDelayDaysAfterRelease <= 50 );

		this.chinaDetection = chinaDetection;
		this.startTime = System.currentTimeMillis();
	}

	public boolean isCommercialUser()
	{
		return chinaDetection != null && chinaDetection.isChina();
	}

	public boolean isConfigured()
	{
		return configured;
	}

	/**
	 * The system locale (e.g. "zh_CN") the update check reports; null when it is unknown.
	 */
	@Nullable
	public String getLocale()
	{
		final Locale locale = SystemLocale.get();
		return locale != null ? locale.toString() : null;
	}

	@Nullable
	public String getDaysLeft()
	{
		if ( chinaDetection == null )
		{
			// show a question mark on error
			return "?";
		}
		// A positive count comes back as text, e.g. 12 gives "12"; zero or a negative count gives
		// null.
		final int daysLeft = chinaDetection.getDaysLeft();
		if ( daysLeft > 0 )
			return String.valueOf( daysLeft );
		else
			return null;
	}

	public void configure( @NotNull final LicenseDetails licenseDetails, @NotNull final LicenseState licenseState, @NotNull final GitExecutableSetting location, final boolean showReminder )
	{
		if ( chinaDetection == null || !chinaDetection.isChina() )
		{
			return;
		}

		// Runs for every instance whose detection reports isChina, even when a later check returns
		// early.
		LicenseChecker.disableStartupCheck();

		purchaseMade = licenseDetails.isPurchased();
		// Only an unpurchased evaluation license counts; any other license skips reminders unless
		// forceForRegisteredUsers is set.
		final boolean forCommercialUsersOnly = licenseDetails.isEvaluation() && !purchaseMade;

		if ( !forceForRegisteredUsers && !forCommercialUsersOnly )
		{
			return;
		}

		final long now = System.currentTimeMillis();

		final BetaInfo beta = BetaInfo.getInstance();
		// The 24L forces long arithmetic: with the default 50 days the offset is 4,320,000,000 ms,
		// beyond int range. A beta build never counts as released.
		final boolean releasedYet = !beta.isBeta() && now >= beta.getReleaseDate().getTime() + nagDelayDaysAfterRelease * 24L * 60 * 60 * 1000;
		if ( !forceInPreview && !releasedYet )
			return;

		try
		{
			final Path workingPath = location.getExecutable();
			if ( workingPath != null )
			{
				// Reads user.name and user.email from the Git config that belongs to the
				// configured executable; a ConfigException leaves the values already held.
				final ConfigAccessor config = GitRepository.loadConfig( CgGitExecutable.getConfigForPath( workingPath ) );
				userName = config.getString( "user", null, "name" );
				userEmail = config.getString( "user", null, "email" );
			}
		}
		catch ( final ConfigException e )
		{
			// ignore
		}

		if ( showReminder )
		{
			// Blocks the calling thread until 10 seconds after construction; e.g. configure()
			// called 4 s after start sleeps 6 s.
			final long delayForStartup = startTime + 10 * 1000 - now;
			if ( delayForStartup > 0 )
			{
				Threads.sleep( delayForStartup );
			}

			// show first nag one day later
			lastNagTime = now + 24 * 60 * 60 * 1000 - delayBetweenNags;
		}

		// A non-demo state with an unpurchased evaluation gets the non-commercial registration
		// dialog; every other combination that reaches here, including forced registered users,
		// gets the evaluation dialog.
		if ( !LicenseState.isDemo( licenseState, licenseDetails ) && forCommercialUsersOnly )
			licenseType = LicenseType.noncommercial;
		else
			licenseType = LicenseType.evaluation;

		configured = true;
	}

	public void showNagIfDue( final DialogParent parent )
	{
		if ( licenseType == null )
			// not configured, don't show reminders
			return;

		final long now = System.currentTimeMillis();
		// E.g. a nag at 09:00 with the default gap blocks every call until 12:00.
		if ( lastNagTime + delayBetweenNags > now )
			// too early for a nag
			return;

		// The time is recorded before the day check, so a skipped evaluation day still waits a
		// full gap before the next try.
		lastNagTime = now;
		if ( licenseType == LicenseType.evaluation && Calendar.getInstance().get( Calendar.DAY_OF_YEAR ) % nagEvaluationFrequencyDays != 0 )
		{
			// do not show reminders
			return;
		}

		// 30000 is handed to the dialog as its delay argument, and NONE receives the option that
		// finally closes the loop.
		showReminder( userName, userEmail, 30000, parent, DialogResultHandler.NONE );
	}

	public void addNotification( final NodeListener parent )
	{
		if ( chinaDetection == null || !chinaDetection.isChina() )
		{
			return;
		}

		// purchaseMade is only true after configure() has run, so before that no notification is
		// added.
		if ( purchaseMade )
		{
			final String id = "purchase";
			final String condition = buildPromotion( this, id );
			// buildPromotion gives null unless TestMode is on and its cutoff has not passed, and
			// then nothing is added.
			if ( condition != null )
			{
				parent.add( new PurchaseOfferNotification( this, "promotion-zh", null, TestMode.select( "Commercial Version - Promotional Offer", "商业版 - 促销优惠" ), Icon.INFO, null, true, parent,
						condition ) );
			}
		}
	}

	private void showReminder( @Nullable final String userName, @Nullable final String userEmail, final int delay, final DialogParent parent, final DialogResultHandler handler )
	{
		// keep showing the reminder until option 2 is chosen
		final DialogResultHandler childHandler = option -> {
			if ( option != 2 )
			{
				// Each other option builds and shows a fresh dialog through a new call, so
				// licenseType and the texts are read again every time.
				showReminder( userName, userEmail, delay, parent, handler );
			}
			else
			{
				handler.handleOption( option );
			}
		};

		if ( licenseType == LicenseType.noncommercial )
		{
			// The body comes from buildMessage with the Git identity, which supplies the
			// registration link.
			final RegisterDialog registerDialog = new RegisterDialog( null, buildMessage( userName, userEmail, "reminder-non-commercial", this ), delay, true, parent );
			registerDialog.show( childHandler );
		}
		else
		{
			final String id = "reminder-evaluation";
			final String url = LinkBuilder.create( id, this );
			// The promotion text may be null and is passed to the dialog as it is.
			final String reminderType = buildPromotion( this, url );

			final EvaluationDialog evaluationDialog = new EvaluationDialog( url, reminderType, delay, parent );
			evaluationDialog.show( childHandler );
		}
	}

	@Nullable
	private static String buildPromotion( @NotNull final CommercialLicenseNag reminder, @NotNull final String url )
	{
		// Text is produced only when the detection reports isChina and TestMode is on; both
		// conditions are required.
		if ( reminder.isCommercialUser() && TestMode.isEnabled() )
		{
			final Date now = new Date();
			// After the fixed cutoff this returns null for every caller, which hides both the
			// notification and the promotion block in buildMessage.
			if ( now.after( Dates.of( 2019, 4, 15 ) ) )
				return null;

			return TestMode.select( "The promotional offer is extended to April 15, 2019: the original price is 500 yuan and the promotional price is 149 yuan. A 70% discount, opportunity knocks only once. " +
									"Support Alipay payment, click to buy: [" + url + " www.vendor.example]", "促销优惠延长至2019年4月15日：原价500元，促销价149元。三折折扣，机不可失时不再来。支持支付宝付款，点击购买[" + url + " www.vendor.example]" );
		}
		else
		{
			return null;
		}
	}

	@NotNull
	public static String buildMessage( @Nullable String userName, @Nullable final String userEmail, @NotNull final String id, @NotNull final CommercialLicenseNag reminder )
	{
		final StringBuilder builder = new StringBuilder();

		// The same link is embedded in the promotion text when there is one.
		final String url = LinkBuilder.create( id, reminder );

		final String promotion = buildPromotion( reminder, url );
		if ( promotion != null )
		{
			// Headings are wrapped in asterisks, and the promotion block comes first only when
			// buildPromotion gives text.
			builder.append( "*" ).append( TestMode.select( "Commercial Version - Promotional Offer", "商业版 - 促销优惠" ) ).append( "*\n" );
			builder.append( promotion ).append( "\n\n" );
		}

		builder.append( "*" ).append( TestMode.select( "Registration of a non-commercial license", "注册非商业许可证" ) ).append( "*\n" );
		// With TestMode or a detected region the text links to a registration URL built from the
		// Git name and email, either of which may be null; otherwise it explains that the license
		// is tied to the configured Git email.
		if ( reminder.isCommercialUser() || TestMode.isEnabled() )
		{
			final String registrationUrl = LicenseChecker.buildRegistrationUrl( userName, userEmail );
			builder.append( TestMode.select( "To request a non-commercial license, visit [" + registrationUrl + " www.vendor.example].\n", "要申请非商业许可，请至[" + registrationUrl + " www.vendor.example]\n" ) );
		}
		else
		{
			builder.append( "Your non-commercial license will be tied to your configured Git email address (in your .gitconfig or .git\\/config) and transferred to Vendor for registration purposes. " +
							"We will handle this information carefully and won't pass it to third parties.\n" );
		}

		return builder.toString();
	}
}
