/*
 * Base class for a license file on disk: subclasses read, verify and expose the license details,
 * while this class works out where the file lives. The target and alternate paths need
 * setDirectory to have been called first, and the configured path comes from settings or the base
 * directory. readLicense turns a LicenseSource into a ControlPair of parsed LicenseDetails and raw
 * license bytes.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.Locale;

import com.miratra.common.io.IoUtils;
import com.miratra.common.io.LicenseSource;
import com.miratra.common.io.PathUtils;
import com.miratra.common.io.TextCodec;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LicenseFile {
	public static final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);

	private final Path baseDirectory;
	private final String fileName;
	private Path directory;

	@NotNull
	public abstract LicenseDetails getLicense();

	public abstract boolean read (Path path) throws IOException, LicenseException;
	protected abstract boolean verify (Path path);

	protected LicenseFile (@NotNull Path baseDirectory, @NotNull String fileName) {
		this.baseDirectory = baseDirectory;
		this.fileName = fileName;
	}

	/**
	 * Fails with an IOException when the source equals the target path under Path.equals;
	 * otherwise copies the source file into the target path.
	 */
	public final void copyTo (@NotNull Path path) throws IOException {
		Path targetPath = getTargetPath();

		if (path.equals(targetPath))
			throw new IOException("Can't copy a file to itself.");

		IoUtils.copy(path, targetPath);
	}

	public final void setDirectory(Path directory) {
		this.directory = directory;
	}

	public final Path getTargetPath () {
		// Precondition: setDirectory must have been called, otherwise the assertion on directory
		// fails.
		Assertions.assertNotNull(directory);
		return directory.resolve(fileName);
	}

	protected final Path getAlternatePath () {
		Assertions.assertNotNull(directory);
		// Uses the same directory as the target path, with the file name passed through
		// LicenseFileNames.alternateName.
		return directory.resolve(LicenseFileNames.alternateName(fileName));
	}

	@Nullable
	public final Path findValidPath () {
		// Only the configured path is checked; a null result means the subclass's verify rejected
		// it.
		Path path = getConfiguredPath();

		return verify(path) ? path : null;
	}

	// The path from the "license.defaultPath" setting, otherwise the file in the base directory.
	@NotNull
	protected final Path getConfiguredPath () {
		Path path = PathUtils.toPath(Settings.getString("license.defaultPath", null));

		if (path == null)
			path = baseDirectory.resolve(fileName);

		return path;
	}

	@Deprecated
	@NotNull
	protected final ControlPair readLicense (LicenseSource source, String requiredLicenseName, String requiredLicenseCompany, boolean required) throws IOException, LicenseException {
		// Same as the five-argument overload with licenseFlag set to false.
		return readLicense(source, requiredLicenseName, requiredLicenseCompany, required, false);
	}

	@NotNull
	protected final ControlPair readLicense (LicenseSource source, String requiredLicenseName, String requiredLicenseCompany, boolean required, boolean licenseFlag) throws IOException, LicenseException {
		// The required name and company are encoded with TextCodec before parsing; the parser's
		// first result becomes LicenseDetails carrying licenseFlag, and the second is kept as the
		// raw byte array.
		ControlPair pair = new LicenseParser(TextCodec.encode(requiredLicenseName), TextCodec.encode(requiredLicenseCompany), required).parse(source);

		return new ControlPair(new LicenseDetails((LicenseData) pair.first, licenseFlag), (byte[]) pair.second);
	}
}
