/*
 * Wraps each server call in a static method that builds a RequestData holding a module name, an
 * action name and a RequestParam. It serializes that object to a JSON string with fastjson and
 * posts the string, encoded as UTF-8, as the raw body to BASE_URL through
 * BaseHttpRequest.httpPOST. Every JSON call goes to that one URL, so the only thing that tells two
 * calls apart is the module and action strings inside the body. For each call the caller's
 * RequestHandler is wrapped in a new BaseResponseHandler, and the type parameter T is only passed
 * through to it. uploadFile is the one exception: it sends a multipart file field to a separate
 * path under BASE_URL. No state is kept between calls beyond the static name strings, so the
 * methods need no particular call order.
 */
package com.welrito.buytime.http;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.welrito.buytime.http.model.RequestData;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.http.model.UserInfo;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * Holds only static members, so callers invoke each request method on the class without creating
 * an instance.
 */
public class BaseApi {

	/**
	 * Every method reads this field when it is called, and the field is not final, so assigning a
	 * new value redirects all later requests, the upload path included. Keep the trailing slash,
	 * because uploadFile appends a path that has no leading slash.
	 */
	public static String BASE_URL = "https://api.app-service.example/";
	/**
	 * 用户
	 */
	public static String MODULE_USER = "User";
	/**
	 * Each ACTION_ constant here is sent only together with the MODULE_ constant declared above it
	 * in the same block. The string values go into the body exactly as written, so renaming a
	 * constant is harmless but changing its value changes what the server receives.
	 */
	public static String ACTION_USERLOGIN = "UserLogin";
	public static String ACTION_USERREGISTER = "UserRegister";
	public static String ACTION_FINDPASSWORD = "FindPassword";
	public static String ACTION_GETUSERDETAIL = "GetUserDetail";
	public static String ACTION_GETUSERREVIEWSLIST = "GetUserReviewsList";
	public static String ACTION_ADDFRIEND = "AddFriend";
	public static String ACTION_SENDREPORTMSG = "SendReportMsg";
	public static String ACTION_GETUSERORDERLIST = "GetUserOrderList";
	public static String ACTION_GETFRIENDLIST = "GetFriendList";
	public static String ACTION_DELFRIEND = "DelFriend";
	public static String ACTION_SENDGUESTMSG = "SendGuestMsg";
	public static String ACTION_UPDATEPASSWORD = "UpdatePassword";

	/**
	 * 验证 验证码
	 */
	public static String MODULE_SMS = "Sms";
	/**
	 * Sms is a module with a single action, and only sendVerifyCode uses it.
	 */
	public static String ACTION_SENDVERIFYCODE = "SendVerifyCode";

	/**
	 * 地区
	 */
	public static String MODULE_AREA = "Area";
	public static String ACTION_GETAREALIST = "GetAreaList";

	/**
	 * 放时间
	 */
	public static String MODULE_TIME = "Time";
	/**
	 * The Time module has seven actions, and each one has its own method below that differs only
	 * in the action string.
	 */
	public static String ACTION_SEARCHTIMELIST = "SearchTimeList";
	public static String ACTION_GETTIMELIST = "GetTimeList";
	public static String ACTION_GETTIMEDETAIL = "GetTimeDetail";
	public static String ACTION_SENDTIMEMSG = "SendTimeMsg";
	public static String ACTION_GETTIMEVIEWMSG = "GetTimeViewMsg";
	public static String ACTION_GETMYTIMELIST = "GetMyTimeList";
	public static String ACTION_DELTIME = "DelTime";

	/**
	 * 支付
	 */
	public static String MODULE_PAY = "Pay";
	/**
	 * This module carries SendOrderMsg, while the Order module below carries SendOrderPayMsg. The
	 * two names differ only in word order, so choose the constant by the module the call belongs
	 * to.
	 */
	public static String ACTION_GETPAYDETAIL = "GetPayDetail";
	public static String ACTION_BALANCEPAY = "BalancePay";
	public static String ACTION_SENDORDERMSG = "SendOrderMsg";
	public static String ACTION_PINGPAY = "PingPay";

	/**
	 * 评论
	 */
	public static String MODULE_COMMENT = "Comment";
	public static String ACTION_GETCOMMENTLIST = "GetCommentList";
	public static String ACTION_SENDCOMMENTMSG = "SendCommentMsg";

	/**
	 * 分类
	 */
	public static String MODULE_CATEGORY = "Category";
	public static String ACTION_GETCATEGORYLIST = "GetCategoryList";
	public static String ACTION_GETCATEGORYALLLIST = "GetCategoryAllList";

	/**
	 * 会员
	 */
	public static String MODULE_MEMBER = "Member";
	/**
	 * Profile and phone number updates go under Member, while UpdatePassword sits in the User
	 * block above.
	 */
	public static String ACTION_UPDATEUSER = "UpdateUser";
	public static String ACTION_UPDATEMOBILE = "UpdateMobile";

	/**
	 * 订单
	 */
	public static String MODULE_ORDER = "Order";
	public static String ACTION_GETORDERLIST = "GetOrderList";
	public static String ACTION_GETORDERDETAIL = "GetOrderDetail";
	public static String ACTION_UPDATEORDERMSG = "UpdateOrderMsg";
	public static String ACTION_SENDORDERPAYMSG = "SendOrderPayMsg";

	/**
	 * 对话
	 */
	public static String MODULE_TALK = "Talk";
	public static String ACTION_SENDTALKMSG = "SendTalkMsg";
	public static String ACTION_DELTALK = "DelTalk";
	public static String ACTION_GETUSERTALKLIST = "GetUserTalkList";

	/**
	 * 新闻
	 */
	public static String MODULE_NEWS = "News";
	/**
	 * GetHelpList belongs to the News module, and GetHelpList below sends it with that module.
	 */
	public static String ACTION_GETHELPLIST = "GetHelpList";

	/**
	 * 金额
	 */
	public static String MODULE_MONEY = "Money";
	public static String ACTION_GETBANKLIST = "GetBankList";
	public static String ACTION_BINDBANKCARD = "BindBankCard";
	public static String ACTION_SENDWITHDRAWALMSG = "SendWithDrawalMsg";
	public static String ACTION_GETCONSUMELIST = "GetConsumeList";

	/**
	 * Serves as the template for every JSON call below. Each call creates its own RequestData and
	 * RequestParams, so two calls in flight never share request objects.
	 */
	public static <T> void userLogin(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// RequestData is the envelope, and fastjson turns its module, action and param properties
		// into the JSON body.
		RequestData data = new RequestData();
		// The order of setAction and setModule does not matter, because both only have to be set
		// before serialization on the following lines.
		data.setAction(ACTION_USERLOGIN);
		data.setModule(MODULE_USER);
		// The caller's param is attached by reference and read when toJSONString runs in this
		// method. Changes the caller makes to it after this method returns therefore do not reach
		// this request's body. Properties left null are omitted from the output by fastjson's
		// default settings.
		data.setParam(param);
		// Only the body entity is set on these xUtils parameters, so the JSON string is the entire
		// payload of the POST.
		RequestParams params = new RequestParams();
		try {
			// The explicit "utf-8" charset makes non-ASCII text, such as Chinese field values, go
			// out as UTF-8 bytes. With no charset argument, StringEntity would fall back to
			// ISO-8859-1.
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			// This StringEntity constructor declares UnsupportedEncodingException, so the catch is
			// required. Every Java runtime must support UTF-8, so this branch is not expected to
			// run.
			e.printStackTrace();
		}
		// The method returns nothing, so any result reaches the caller only through handler,
		// wrapped here in a new BaseResponseHandler that carries the same T.
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));

	}

	public static <T> void userRegister(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// Differs from userLogin only in the action string, so the server has to read the action
		// to tell a registration from a login posted to the same URL.
		RequestData data = new RequestData();
		data.setAction(ACTION_USERREGISTER);
		data.setModule(MODULE_USER);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));

	}

	public static <T> void UpdatePassword(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// Although the method name is capitalized, it sends UpdatePassword under the User module,
		// not under Member where UpdateUser and UpdateMobile are sent.
		RequestData data = new RequestData();
		data.setAction(ACTION_UPDATEPASSWORD);
		data.setModule(MODULE_USER);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));

	}

	public static <T> void findPassword(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// Adds no fields of its own, so whatever the server needs for this action must already be
		// set on param by the caller.
		RequestData data = new RequestData();
		data.setAction(ACTION_FINDPASSWORD);
		data.setModule(MODULE_USER);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));

	}

	public static <T> void getUserDetail(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// Sends GetUserDetail under User with the caller's param unchanged. Which user is meant is
		// decided only by what the caller put in param.
		RequestData data = new RequestData();
		data.setAction(ACTION_GETUSERDETAIL);
		data.setModule(MODULE_USER);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));

	}

	public static <T> void getUserReviewsList(Context context,
			RequestParam param, RequestHandler<T> handler) {
		// Reviews are fetched through the User module with GetUserReviewsList, not through the
		// Comment module that getCommentList uses.
		RequestData data = new RequestData();
		data.setAction(ACTION_GETUSERREVIEWSLIST);
		data.setModule(MODULE_USER);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}

	public static <T> void AddFriend(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// Adding, listing and deleting friends all go under User, and the three methods differ
		// only in which action constant they set.
		RequestData data = new RequestData();
		data.setAction(ACTION_ADDFRIEND);
		data.setModule(MODULE_USER);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}

	public static <T> void sendReportMsg(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// Sends SendReportMsg under User. Like the other User calls, the whole content of the
		// report has to be inside param.
		RequestData data = new RequestData();
		data.setAction(ACTION_SENDREPORTMSG);
		data.setModule(MODULE_USER);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}

	public static <T> void getUserOrderList(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// Pairs GetUserOrderList with User, while getOrderList pairs GetOrderList with Order. The
		// two lists are requested through different module and action pairs, so the choice of
		// method decides which pair the server sees.
		RequestData data = new RequestData();
		data.setAction(ACTION_GETUSERORDERLIST);
		data.setModule(MODULE_USER);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}

	public static <T> void getFriendList(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// Sends the caller's param unchanged; any paging or filtering fields must be set on it
		// before the call.
		RequestData data = new RequestData();
		data.setAction(ACTION_GETFRIENDLIST);
		data.setModule(MODULE_USER);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}

	public static <T> void delFriend(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// Sends DelFriend under User. The module is the same one AddFriend uses, so only the
		// action string separates adding a friend from deleting one.
		RequestData data = new RequestData();
		data.setAction(ACTION_DELFRIEND);
		data.setModule(MODULE_USER);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}

	public static <T> void SendGuestMsg(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// The capitalized name matches the action value SendGuestMsg, and the request goes under
		// User like the other calls in that block.
		RequestData data = new RequestData();
		data.setAction(ACTION_SENDGUESTMSG);
		data.setModule(MODULE_USER);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}

	public static <T> void sendVerifyCode(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// The only method that uses MODULE_SMS. Everything else about the request is identical to
		// the User calls, including the shared URL.
		RequestData data = new RequestData();
		data.setAction(ACTION_SENDVERIFYCODE);
		data.setModule(MODULE_SMS);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}

	public static <T> void getAreaList(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// The only method that uses MODULE_AREA. Even a list request goes out as a POST with a
		// JSON body, like every other call here.
		RequestData data = new RequestData();
		data.setAction(ACTION_GETAREALIST);
		data.setModule(MODULE_AREA);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}

	public static <T> void searchTimeList(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// searchTimeList and getTimeList differ only in their action, so any search terms have to
		// travel inside param.
		RequestData data = new RequestData();
		data.setAction(ACTION_SEARCHTIMELIST);
		data.setModule(MODULE_TIME);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}

	public static <T> void getTimeDetail(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// Sends GetTimeDetail under Time. Which entry is meant is carried only by the caller's
		// param.
		RequestData data = new RequestData();
		data.setAction(ACTION_GETTIMEDETAIL);
		data.setModule(MODULE_TIME);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}

	public static <T> void getTimeList(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// The plain list action of the Time module. getMyTimeList below sends GetMyTimeList
		// instead, with the same module.
		RequestData data = new RequestData();
		data.setAction(ACTION_GETTIMELIST);
		data.setModule(MODULE_TIME);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}

	public static <T> void sendTimeMsg(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// Sends SendTimeMsg under Time. Whatever content the call submits has to be prepared in
		// param before the call.
		RequestData data = new RequestData();
		data.setAction(ACTION_SENDTIMEMSG);
		data.setModule(MODULE_TIME);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}

	public static <T> void getTimeViewMsg(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// Sends GetTimeViewMsg under Time, using the same envelope as the neighbouring Time calls.
		RequestData data = new RequestData();
		data.setAction(ACTION_GETTIMEVIEWMSG);
		data.setModule(MODULE_TIME);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}

	public static <T> void getMyTimeList(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// Sends GetMyTimeList under Time. Nothing in this method identifies the current user, so
		// any such field must already be set on param.
		RequestData data = new RequestData();
		data.setAction(ACTION_GETMYTIMELIST);
		data.setModule(MODULE_TIME);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}

	public static <T> void delTime(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// Sends DelTime under Time. Which entry is removed depends only on the param the caller
		// passes.
		RequestData data = new RequestData();
		data.setAction(ACTION_DELTIME);
		data.setModule(MODULE_TIME);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}

	// *****************************************************************************************************************************
	// Comment

	public static <T> void getCommentList(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// Comments are read through the Comment module here, unlike getUserReviewsList, which goes
		// through User.
		RequestData data = new RequestData();
		data.setAction(ACTION_GETCOMMENTLIST);
		data.setModule(MODULE_COMMENT);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}

	public static <T> void sendCommentMsg(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// Posts SendCommentMsg under Comment. Like the other calls, it returns right after handing
		// the request to httpPOST.
		RequestData data = new RequestData();
		data.setAction(ACTION_SENDCOMMENTMSG);
		data.setModule(MODULE_COMMENT);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}

	// *****************************************************************************************************************************
	// 会员

	public static <T> void updateUser(Context context, UserInfo userInfo,
			RequestHandler<T> handler) {
		// Unlike the other methods, this one takes a UserInfo and builds its own RequestParam, so
		// the caller cannot choose which fields are sent. A null userInfo throws
		// NullPointerException at the first getter, before any request is made.
		RequestData data = new RequestData();
		data.setAction(ACTION_UPDATEUSER);
		data.setModule(MODULE_MEMBER);
		// Copies 17 properties one by one. A property added to UserInfo is not sent until a
		// matching line is added here.
		RequestParam param = new RequestParam();
		param.setAvatar(userInfo.getAvatar());
		param.setCredit(userInfo.getCredit());
		param.setDescription(userInfo.getDescription());
		param.setEmail(userInfo.getEmail());
		param.setInterests(userInfo.getInterests());
		param.setMobile(userInfo.getMobile());
		param.setMoney(userInfo.getMoney());
		param.setSchool(userInfo.getSchool());
		param.setSign(userInfo.getSign());
		param.setSkill(userInfo.getSkill());
		param.setTimeno(userInfo.getTimeno());
		param.setUserid(userInfo.getUserid());
		param.setUsername(userInfo.getUsername());
		param.setRealname(userInfo.getRealname());
		param.setWorkplace(userInfo.getWorkplace());
		// Age and sex are copied last, but property order does not matter, since fastjson names
		// each JSON key after its property.
		param.setAge(userInfo.getAge());
		param.setSex(userInfo.getSex());
		// The freshly built param replaces nothing the caller owns, so the caller's UserInfo is
		// not modified by this method.
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}

	public static <T> void updateMobile(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// Sends UpdateMobile under Member. The new number and any verification fields have to be
		// in param.
		RequestData data = new RequestData();
		data.setAction(ACTION_UPDATEMOBILE);
		data.setModule(MODULE_MEMBER);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}

	// *****************************************************************************************************************************
	// 分类

	public static <T> void getCategotyList(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// Both category methods use MODULE_CATEGORY and differ only in the action sent:
		// GetCategoryList here, GetCategoryAllList in the next method.
		RequestData data = new RequestData();
		data.setAction(ACTION_GETCATEGORYLIST);
		data.setModule(MODULE_CATEGORY);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}

	public static <T> void getCategotyAllList(Context context,
			RequestParam param, RequestHandler<T> handler) {
		// Sends GetCategoryAllList under Category, using the same envelope and URL as
		// getCategotyList.
		RequestData data = new RequestData();
		data.setAction(ACTION_GETCATEGORYALLLIST);
		data.setModule(MODULE_CATEGORY);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}

	// *****************************************************************************************************************************
	// upload
	public static <T> void uploadFile(Context context, String filePath,
			RequestHandler<T> handler) {
		// The request is not wrapped in RequestData. The body is a multipart form with one part
		// named "file", no module or action is sent, and this method does not check whether the
		// file exists.
		RequestParams params = new RequestParams();
		// new File(null) throws NullPointerException, so a null filePath fails here before any
		// request is made.
		params.addBodyParameter("file", new File(filePath));
		// The upload URL is BASE_URL with "upload/index.php" appended, and the slash between them
		// comes from BASE_URL's own trailing slash. httpUpload is used here instead of httpPOST,
		// but the response is still routed through a BaseResponseHandler wrapper.
		BaseHttpRequest.httpUpload(BASE_URL + "upload/index.php", params,
				new BaseResponseHandler<T>(handler));
	}

	public static <T> void getOrderList(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// The first of four calls under the Order module, which all share the envelope, encoding
		// and URL of the calls above.
		RequestData data = new RequestData();
		data.setAction(ACTION_GETORDERLIST);
		data.setModule(MODULE_ORDER);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}

	public static <T> void getOrderDetail(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// Sends GetOrderDetail under Order. Which order is meant is carried only inside param.
		RequestData data = new RequestData();
		data.setAction(ACTION_GETORDERDETAIL);
		data.setModule(MODULE_ORDER);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}

	public static <T> void updateOrderMsg(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// Sends UpdateOrderMsg under Order. Any field changes travel as properties of param.
		RequestData data = new RequestData();
		data.setAction(ACTION_UPDATEORDERMSG);
		data.setModule(MODULE_ORDER);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}

	public static <T> void sendOrderPayMsg(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// SendOrderPayMsg goes under Order. Compare sendOrderMsg, which sends SendOrderMsg under
		// Pay.
		RequestData data = new RequestData();
		data.setAction(ACTION_SENDORDERPAYMSG);
		data.setModule(MODULE_ORDER);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}

	public static <T> void getPayDetail(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// The first of four calls under the Pay module, which all share the same envelope and URL.
		RequestData data = new RequestData();
		data.setAction(ACTION_GETPAYDETAIL);
		data.setModule(MODULE_PAY);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}

	public static <T> void balancePay(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// Sends BalancePay under Pay. Amounts and order identifiers have to be inside param,
		// because this method adds no fields.
		RequestData data = new RequestData();
		data.setAction(ACTION_BALANCEPAY);
		data.setModule(MODULE_PAY);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}

	public static <T> void sendOrderMsg(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// Sends SendOrderMsg under Pay, not under Order, even though the name speaks of orders.
		RequestData data = new RequestData();
		data.setAction(ACTION_SENDORDERMSG);
		data.setModule(MODULE_PAY);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}

	public static <T> void PingPay(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// The capitalized method name matches the action value PingPay, sent under Pay.
		RequestData data = new RequestData();
		data.setAction(ACTION_PINGPAY);
		data.setModule(MODULE_PAY);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~Talk~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	public static <T> void SendTalkMsg(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// The Talk module has three actions. This method sends SendTalkMsg with the caller's
		// param.
		RequestData data = new RequestData();
		data.setAction(ACTION_SENDTALKMSG);
		data.setModule(MODULE_TALK);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}

	public static <T> void DelTalkMsg(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// Although the method name ends in Msg, the action it sends is DelTalk.
		RequestData data = new RequestData();
		data.setAction(ACTION_DELTALK);
		data.setModule(MODULE_TALK);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}

	public static <T> void GetUserTalkList(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// Sends GetUserTalkList under Talk.
		RequestData data = new RequestData();
		data.setAction(ACTION_GETUSERTALKLIST);
		data.setModule(MODULE_TALK);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}
	/**
	 * Builds the same module, action and body as GetUserTalkList above. The two method names
	 * differ only in the case of their first letter.
	 */
	public static <T> void getUserTalkList(Context context, RequestParam param,
			RequestHandler<T> handler) {
		RequestData data = new RequestData();
		data.setAction(ACTION_GETUSERTALKLIST);
		data.setModule(MODULE_TALK);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}
	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~`News~~~~~~~~~~~~~~~~~~~~~~~~~~~
	public static <T> void GetHelpList(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// Sends GetHelpList under News, so help entries are requested through the News module.
		RequestData data = new RequestData();
		data.setAction(ACTION_GETHELPLIST);
		data.setModule(MODULE_NEWS);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}
	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~`Money~~~~~~~~~~~~~~~~~~~~~~~~~~~
	public static <T> void GetBankList(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// The first of four calls under the Money module.
		RequestData data = new RequestData();
		data.setAction(ACTION_GETBANKLIST);
		data.setModule(MODULE_MONEY);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}
	public static <T> void BindBankCard(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// Sends BindBankCard under Money. The card details have to be set on param by the caller.
		RequestData data = new RequestData();
		data.setAction(ACTION_BINDBANKCARD);
		data.setModule(MODULE_MONEY);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}
	public static <T> void SendWithDrawalMsg(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// Sends SendWithDrawalMsg under Money. Note the capital D, which must match the constant's
		// value exactly.
		RequestData data = new RequestData();
		data.setAction(ACTION_SENDWITHDRAWALMSG);
		data.setModule(MODULE_MONEY);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}
	public static <T> void GetConsumeList(Context context, RequestParam param,
			RequestHandler<T> handler) {
		// Sends GetConsumeList under Money, with the same serialization and handler wrapping as
		// every other JSON call in this class.
		RequestData data = new RequestData();
		data.setAction(ACTION_GETCONSUMELIST);
		data.setModule(MODULE_MONEY);
		data.setParam(param);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(JSON.toJSONString(data),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttpRequest.httpPOST(BASE_URL, params,
				new BaseResponseHandler<T>(handler));
	}
}
