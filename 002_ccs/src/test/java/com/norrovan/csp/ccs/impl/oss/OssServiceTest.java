/*
 * Runs the OssService calls against OssServer, started once for the class, as user 1002 of org
 * 90001. Before each test a session with that user and an access token is put on EnterpriseContext
 * together with the properties of SessionConfig.CCS_FILE, because the service calls take no user,
 * org or credentials of their own. The tests cover bucket creation, upload, download and delete,
 * image versions, transfers that fail, and a wrong secret.
 */
package com.norrovan.csp.ccs.impl.oss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norrovan.csp.ccs.api.cia.UserInfo;
import com.norrovan.csp.ccs.api.common.CcsException;
import com.norrovan.csp.ccs.api.common.EnterpriseContext;
import com.norrovan.csp.ccs.api.common.SessionConfig;
import com.norrovan.csp.ccs.api.common.SessionInfo;
import com.norrovan.csp.ccs.api.oss.Bucket;
import com.norrovan.csp.ccs.api.oss.ImageResult;
import com.norrovan.csp.ccs.api.oss.OssService;
import com.norrovan.csp.ccs.impl.CcsUtilManager;
import com.norrovan.csp.ess.impl.oss.OssServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The OSS calls of OssServiceImpl against the OSS stand-in, as user 1002 of org 90001.
 */
public class OssServiceTest {

	private final OssService oss = CcsUtilManager.getOssService();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startOss() {
		OssServer.start();
	}

	@Before
	public void session() {
		UserInfo user = new UserInfo();
		user.setUserId("1002");
		user.setOrgId("90001");
		SessionInfo session = new SessionInfo(user, null);
		session.setAccessToken("token-of-1002");
		EnterpriseContext.set(session);
		// Reset before each test because wrongSecretIsRefused replaces the properties; without
		// this a wrong secret would carry over into later tests.
		EnterpriseContext.setCcsProperties(SessionConfig.CCS_FILE);
	}

	@Test
	public void bucket() {
		assertTrue(oss.createPrivateBucket());
		assertTrue(oss.createPublicBucket());
		Bucket bucket = oss.getBucket();
		// The bucket is named after the session's orgId.
		assertEquals("90001", bucket.getBucketName());
		// Reads 1 because createPublicBucket ran after createPrivateBucket.
		assertEquals(Integer.valueOf(1), bucket.getIsPublic());
	}

	@Test
	public void files() throws IOException {
		oss.createPrivateBucket();
		assertTrue(oss.uploadFile("/docs/a.txt", new ByteArrayInputStream("hello".getBytes())));
		File file = tmp.newFile();
		oss.downLoadFile("/docs/a.txt", file);
		assertEquals("hello", new String(Files.readAllBytes(file.toPath())));
		assertTrue(oss.deleteFile("/docs/a.txt"));
		// Deleting a file that is already gone returns false rather than throwing.
		assertFalse(oss.deleteFile("/docs/a.txt"));
	}

	@Test
	public void imagesWithVersions() throws IOException {
		oss.createPrivateBucket();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		// Each version is a name and a size; "2x2" is accepted while "x" is not, and getVersion
		// gives one flag per requested version in request order, here true then false.
		ImageResult result = oss.convertImageFile("/img/a.png", new ByteArrayInputStream(png.toByteArray()),
				Arrays.asList(Arrays.asList("small", "2x2"), Arrays.asList("bad", "x")));
		assertTrue(result.isFile());
		assertEquals(Arrays.asList(true, false), result.getVersion());
		// The overload without a stream converts the file already stored at that path and returns
		// only the flags.
		assertEquals(Arrays.asList(true), oss.convertImageFile("/img/a.png", Arrays.asList(Arrays.asList("tiny", "1x1"))));
		File file = tmp.newFile();
		// A version is stored under the file's path with "_" and the version name appended.
		oss.downLoadFile("/img/a.png_tiny", file);
		assertEquals(1, ImageIO.read(file).getWidth());
	}

	/** A transfer that fails on the way is reported, not passed off as done. */
	@Test
	public void failedTransfersAreReported() throws IOException {
		oss.createPrivateBucket();
		InputStream unreadable = new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("unreadable");
			}
		};
		// A stream that fails on reading makes uploadFile return false; the next upload to the
		// same path still succeeds.
		assertFalse(oss.uploadFile("/docs/b.txt", unreadable));
		assertTrue(oss.uploadFile("/docs/b.txt", new ByteArrayInputStream("b".getBytes())));
		try {
			// a full disk
			oss.downLoadFile("/docs/b.txt", new File("/dev/full"));
			fail();
		} catch (CcsException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("No space left"));
		}
	}

	@Test
	public void wrongSecretIsRefused() throws IOException {
		Properties wrong = new Properties();
		wrong.load(getClass().getClassLoader().getResourceAsStream(SessionConfig.CCS_FILE));
		wrong.setProperty("appSecret", "not-the-secret");
		EnterpriseContext.setCcsProperties(wrong);
		// With a changed appSecret, creating a bucket returns false while getBucket throws, and
		// the thrown message carries 25012.
		assertFalse(oss.createPrivateBucket());
		try {
			oss.getBucket();
			fail();
		} catch (CcsException e) {
			assertTrue(e.getMessage().contains("25012"));
		}
	}
}
