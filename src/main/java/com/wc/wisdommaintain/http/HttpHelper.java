/*
 * Holds the service's endpoint URLs and builds the parameter maps those endpoints take, one static
 * builder per request kind. Every URL constant is BASE_URL plus a relative path, joined when the
 * class loads. Each builder returns a new HashMap that the caller owns; map iteration order is not
 * defined. The maps match the Map<String, String> parameter of HttpUtils' query GET, form POST and
 * upload methods.
 */
package com.wc.wisdommaintain.http;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class HttpHelper {

    // 正式接口baseurl
    private static final String BASE_URL = "https://api.example/";
    // 测试接口baseurl
    private static final String TEST_URL = "https://api.example/";

    // 登陆
    public static final String USER_LOGIN = BASE_URL + "api/userlogin";
    // 修改密码
	public static final String CHANGE_PASSWORD = BASE_URL + "api/changepassword";
    // 修改个人信息
	public static final String CHANG_USER_INFO = BASE_URL + "api/changuserinfo";
	// 提交工单界面
	public static final String GETORDER_OPTION = BASE_URL + "api/getorderoption";
	// 提交工单
	public static final String SUBMIT_ORDER = BASE_URL + "api/submitorder";
	// 提交工单图片上传功能
	public static final String UPLOAD_MEETIMG = BASE_URL + "api/uploadmeetimg";
	// 提交工单生成取样记录
	public static final String CREATE_SAMPLING = BASE_URL + "api/createsampling";
	// 提交工单验证树码是否有工单存在
	public static final String CHECK_TREECODE = BASE_URL + "api/checktreecode";
	// 我的工单列表
	public static final String GET_ORDER_LIST = BASE_URL + "api/getorderlist";
	// 我的工单列表详情
	public static final String GET_ORDERINFO = BASE_URL + "api/getorderinfo";
	// 历史工单
	public static final String GET_HISTORYORDER = BASE_URL + "api/gethistoryorder";
	// 添加反馈
	public static final String ADD_FEEDBACK = BASE_URL + "api/addfeedback";
	// 显示疑难点
	public static final String GET_EXPLIANS = BASE_URL + "api/getexplians";
	// 显示会议资料
	public static final String GETMEETING_TYPE = BASE_URL + "api/getmeetingtype";

	/**
	 * Returns the same root that the endpoint constants are built from.
	 */
	public static String getBaseUrl() {
		return BASE_URL;
	}

	// 登陆的map参数
	public static Map<String, String> getLogin(String user_name, String password) {
		// Keys are put whether or not the values are null or empty; HttpUtils' form POST later
		// skips null values, so a null password would send no password field at all.
		Map<String, String> job = new HashMap<>();
		job.put("user_name", user_name);
		job.put("password", password);
		return job;
	}

	// 修改密码的map参数
	public static Map<String, String> getChangePassword(String user_id, String opwd, String npwd) {
		// opwd and npwd are the old and the new password; both are sent as given, without hashing.
		Map<String, String> job = new HashMap<>();
		job.put("user_id", user_id);
		job.put("opwd", opwd);
		job.put("npwd", npwd);
		return job;
	}

	// 修改个人信息的map参数
	public static Map<String, String> getChangUserInfo(String user_id, String nick_name, String detail) {
		Map<String, String> job = new HashMap<>();
		job.put("user_id", user_id);
		job.put("nick_name", nick_name);
		job.put("detail", detail);
		return job;
	}

	// 创建工单的map
	public static Map<String, String> getSubmitOrder(String brand_id, String order_id, String user_id, String question,
			String status, String feedback, String detail) {
		// Only user_id is required here: every other field is added only when TextUtils.isEmpty
		// reports it non-null and non-empty. For example, a call with brand_id "T1", user_id "7"
		// and all other fields null or "" yields exactly {brand_id=T1, user_id=7}.
		Map<String, String> job = new HashMap<>();
		if (!TextUtils.isEmpty(brand_id)) {
			job.put("brand_id", brand_id);//brand_id 树码
		}
		if (!TextUtils.isEmpty(order_id)) {
			job.put("order_id", order_id);
		}
		// user_id is put even when it is null or empty, unlike the optional fields around it.
		job.put("user_id", user_id);
		if (!TextUtils.isEmpty(question)) {
			job.put("question", question);
		}
		if (!TextUtils.isEmpty(status)) {
			job.put("status", status);
		}
		if (!TextUtils.isEmpty(feedback)) {
			job.put("feedback", feedback);
		}
		if (!TextUtils.isEmpty(detail)) {
			// The detail argument is sent under the key "explain", not "detail".
			job.put("explain", detail);
		}
		return job;
	}

	// 提交工单界面
	public static Map<String, String> getOrderOption(String user_id) {
		Map<String, String> job = new HashMap<>();
		job.put("user_id", user_id);
		return job;
	}

	// 提交工单图片上传功能
	public static Map<String, String> getUploadMeetimg(String user_id, String meeting_id, String detail) {
		// All three keys are always present, so an empty meeting_id is sent as an empty value
		// rather than left out.
		Map<String, String> job = new HashMap<>();
		job.put("user_id", user_id);
		job.put("meeting_id", meeting_id);
		job.put("detail", detail);
		return job;
	}

	// 提交工单生成取样记录
	public static Map<String, String> getCreateSampling(String user_id, String brand_id, String detail, String grade) {
		Map<String, String> job = new HashMap<>();
		job.put("user_id", user_id);
		job.put("brand_id", brand_id);
		job.put("detail", detail);
		job.put("grade", grade);
		return job;
	}

	// 提交工单验证树码是否有工单存在
	public static Map<String, String> getCheckTreeCode(String user_id, String brand_id) {
		Map<String, String> job = new HashMap<>();
		job.put("user_id", user_id);
		// The brand_id argument is sent under the key "number" for this check, while the other
		// builders use "brand_id".
		job.put("number", brand_id);
		return job;
	}

	// 我的工单列表
	public static Map<String, String> getOrderList(String user_id, String status) {
		Map<String, String> job = new HashMap<>();
		job.put("user_id", user_id);
		job.put("status", status);
		return job;
	}

	// 我的工单列表详情
	public static Map<String, String> getOrderInfo(String user_id, String order_id) {
		Map<String, String> job = new HashMap<>();
		job.put("user_id", user_id);
		job.put("order_id", order_id);
		return job;
	}

	// 历史工单
	public static Map<String, String> getHistoryOrder(String user_id, String brand_id) {
		Map<String, String> job = new HashMap<>();
		job.put("user_id", user_id);
		job.put("brand_id", brand_id);
		return job;
	}

	// 添加反馈
	public static Map<String, String> addFeedback(String user_id, String content) {
		Map<String, String> job = new HashMap<>();
		job.put("user_id", user_id);
		job.put("content", content);
		return job;
	}

	// 显示疑难点
	public static Map<String, String> getExplians(String user_id, String question_id) {
		Map<String, String> job = new HashMap<>();
		job.put("user_id", user_id);
		job.put("question_id", question_id);
		return job;
	}

}
