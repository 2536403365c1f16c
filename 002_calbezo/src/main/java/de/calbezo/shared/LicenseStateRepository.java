/*
 * Persists a per-app license state, a start date plus a list of license hashes, in global plugin
 * settings under two keys built from the app key. store Base64-encodes the date as an eight-byte
 * big-endian epoch-millisecond value and the hashes as one comma-joined string; load reverses
 * both, and remove deletes both keys. Failures in load or store are logged at debug level and
 * swallowed, so callers see an empty result or no change.
 */
package de.calbezo.shared;

import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

import jakarta.inject.Inject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
public class LicenseStateRepository {
	/**
	 * Global-scope settings, so the stored state is shared across the whole instance rather than
	 * kept per project or space.
	 */
	private final PluginSettings pluginSettings;

	@Inject
	@javax.inject.Inject
	@Autowired
	public LicenseStateRepository(
		@ComponentImport PluginSettingsFactory pluginSettingsFactory
	) {
		this.pluginSettings = pluginSettingsFactory.createGlobalSettings();
	}

	/**
	 * Only the start-date entry decides whether a state exists; if it is present but the hashes
	 * entry is missing or either value fails to decode, the exception is caught and empty is
	 * returned.
	 */
	Optional<LicenseState> load(final String appKey) {
		final String startDateStorage = (String) pluginSettings.get(getAppStartDateStorageKey(appKey));
		if (startDateStorage != null) {
			try {
				final byte[] bytesStartDate = Base64.getDecoder().decode(startDateStorage);
				final Date startDate = new Date(ByteBuffer.wrap(bytesStartDate).getLong());
				final String hashesStorage = (String) pluginSettings.get(getAppHashesStorageKey(appKey));
				final List<String> hashes = parseHashesStorage(hashesStorage);

				return Optional.of(new LicenseState(hashes, startDate));
			} catch (Exception e) {
				log.debug("Failed to parse license state", e);
				return Optional.empty();
			}
		} else {
			return Optional.empty();
		}
	}

	/**
	 * The start date is written first, so a failure while encoding or writing the hashes leaves a
	 * start date stored beside old or absent hashes.
	 */
	void store(final String appKey, final LicenseState licenseState) {
		try {
			final String startDateStorage = generateStartDateStorage(licenseState);
			pluginSettings.put(getAppStartDateStorageKey(appKey), startDateStorage);
			final String hashesStorage = generateHashesStorage(licenseState);
			pluginSettings.put(getAppHashesStorageKey(appKey), hashesStorage);
		} catch (Exception e) {
			log.debug("Could not store license state: {}", licenseState);
			log.debug("", e);
		}
	}

	void remove(final String appKey) {
		pluginSettings.remove(getAppStartDateStorageKey(appKey));
		pluginSettings.remove(getAppHashesStorageKey(appKey));
	}

	static String generateStartDateStorage(final LicenseState licenseState) {
		// Example: epoch millisecond 0 becomes eight zero bytes, encoded as "AAAAAAAAAAA=".
		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(8).putLong(licenseState.getStartDate().getTime()).array());
	}

	static String generateHashesStorage(LicenseState licenseState) {
		// Example: licenses a and b join to "a,b", encoded as "YSxi"; a hash containing a comma
		// would come back as two entries on load.
		return Base64.getEncoder().encodeToString((String.join(",", licenseState.getLicenses())).getBytes(StandardCharsets.UTF_8));
	}

	private static List<String> parseHashesStorage(final String hashesStorage) {
		final byte[] decodedHashes = Base64.getDecoder().decode(hashesStorage);

		return Arrays.asList(new String(decodedHashes).split(","));
	}

	/**
	 * Both keys share one prefix and the app key and differ only in the final segment; each goes
	 * through LongKeyHasher.hashKeyIfTooLong before use.
	 */
	private static String getAppStartDateStorageKey(final String appKey) {
		return LongKeyHasher.hashKeyIfTooLong("com.atlassian.upm.license.internal.impl.PluginSettingsPluginLicenseRepository:licenses:" + appKey + ":calbezo-check:start");
	}

	private static String getAppHashesStorageKey(final String appKey) {
		return LongKeyHasher.hashKeyIfTooLong("com.atlassian.upm.license.internal.impl.PluginSettingsPluginLicenseRepository:licenses:" + appKey + ":calbezo-check:hashes");
	}
}
