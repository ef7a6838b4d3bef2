/*
 * Opens the PDF screen through the PdfComment plugin against a local PdfServer on a free port,
 * taps through it, and checks both the answer sent to JS and what the server wrote to its folder.
 */
package cn.com.mibezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.mibezo.stub.PdfServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PdfCommentTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final HostRun host = new HostRun();
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		// Saved as f1.pdf, so GET /pdf?fileId=f1 answers this text, which sets a 200x300 page box.
		Files.write(new File(folder.getRoot(), "f1.pdf").toPath(), "/Type /Page /MediaBox [0 0 200 300]".getBytes());
		// Port 0 lets the system choose; open reads the real port back.
		server = PdfServer.start(0, folder.getRoot());
		host.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private List<String> open(String options, String input, String... clicks) throws Exception {
		// Arguments are a JS object literal, so string values carry single quotes.
		String url = "'http://127.0.0.1:" + server.getAddress().getPort();
		return host.call("PdfComment", "openPdf", "[{pdfServerUrl:" + url + "/pdf',pdfServerToken:t,pdfFileId:f1,userId:u1,"
				+ "userName:张三,oaServerUrl:" + url + "/oa',oaServerToken:t,businessId:b1," + options + "}]", input, clicks);
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(folder.getRoot(), name).toPath()), "UTF-8");
	}

	@Test
	public void signAndSaveStoresComment() throws Exception {
		// Types 同意 into the comment box, signs, saves; a stamp exists, so modifyFlag is true.
		assertEquals("S01 cb1 {\"modifyFlag\":true,\"returnDoc\":false}", open("updatePdf:true", "同意", "签名", "保存").get(0));
		// The server appended the posted body, stamp text included, as a line of f1.comments.
		assertTrue(read("f1.comments").contains("同意 张三"));
		// With no options the plugin answers F09.
		assertTrue(host.call("PdfComment", "openPdf", "[{}]", null).get(0).startsWith("F09"));
	}

	@Test
	public void oaSubmitsOpinionOrReturns() throws Exception {
		// An empty opinion with opNotEmpty set only toasts, so the screen stays open and no answer
		// arrives.
		List<String> answer = open("oAFlag:true,opNotEmpty:true,entryList:[已阅]", null, "提交");
		assertEquals("请填写意见", ShadowToast.getTextOfLatestToast());
		assertTrue(answer.isEmpty());
		host.click("已阅", "提交");
		// answer is HostRun's own list, so the reply delivered during click shows up in it.
		assertEquals("S01 cb1 {\"docSubmitFlag\":true,\"returnDoc\":false}", answer.get(0));
		assertTrue(read("opinions").contains("\"opinion\":\"已阅\""));
		// Return answers docSubmitFlag false and returnDoc true.
		assertEquals("S01 cb1 {\"docSubmitFlag\":false,\"returnDoc\":true}", open("oAFlag:true", null, "退回").get(0));
	}
}
