/*
 * Holds the string constants that the HTTP layer combines into request URLs: two host bases and
 * many relative endpoints. The shape of each constant decides how a caller builds a request. Plain
 * paths are used as they stand, and paths ending in a slash take an identifier appended. Some are
 * String.format templates with %s, one path has brace placeholders, and service/method query
 * strings only work after APIPREFIX. A few constants already contain APIPREFIX, and the class has
 * no state beyond these compile-time constants, so any code can read them without setup.
 */
package com.oblerio.yixin.core.http;

/**
 * Only static final String fields are declared here; nothing in this class picks one of the two
 * host bases or joins a host to a path, so that choice rests with the caller.
 */
public class UrlConfig {

	/**
	 * Host base for one build target; every endpoint below omits the host, so a full URL is this
	 * value or RELEASE followed by one of the paths.
	 */
	public static final String DEVELOPER = "http://10.0.0.138:8080";

	/**
	 * Host base for the other target; it differs from DEVELOPER in scheme as well as host, so
	 * switching between the two also switches between http and https.
	 */
	public static final String RELEASE = "https://www.healthportal.example";

	/**
	 * Gateway entry ending in a question mark, so any constant written as service=...&method=...
	 * must follow it to become a query string; APIPREFIX + SMSCODE gives
	 * /Gateway/a?service=sms&method=sendsms, exactly as UserHttpInvoker builds it.
	 */
	public static final String APIPREFIX = "/Gateway/a?";
	/**
	 * Has no trailing question mark, so unlike APIPREFIX a service/method string cannot be
	 * appended to it directly; a query would need its own separator.
	 */
	public static final String UPLOADPICTURE = "/Gateway/u";
	// 服务列表
	public static final String QUERYSERVICELIST = "/clinic/queryServiceList.do";
	public static final String URL_QUERY_NEWSERVICELIST = "/clinic/queryNewServiceList.do";

	//main module
	public static final String QUERYCITYLIST = "/clinic/queryCityList.do";
	public static final String QUERYALLDEPARTMENTLIST ="/clinic/queryAllDepartmentList.do";
	/**
	 * This and the next three constants end in a slash and are not complete endpoints; the caller
	 * appends an identifier and any suffix the server expects after it.
	 */
	public static final String QUERYDEPARTMENTLIST ="/clinic/queryDepartmentList/";
	public static final String QUERYDOCTORSLIST ="/clinic/queryDoctorsList/";
	public static final String QUERYDOCTORSLISTBYDEPARTMENT ="/clinic/queryDoctorsListByDep/";
	public static final String QUERY_DOCTORS_LIST = "/app/doctor/queryDoctorsList/";

	//search module
	public static final String QUERYALLACTIVEDEPARTMENT = "/searchDoctor/queryAllActiveDepartment.do";
	public static final String SEARCHDOCTORBYCFG = "/searchDoctor/searchDoctorsByConf.do";
	public static final String SEARCHDOCTORBYNAME = "/mydoctor/searchdoctor.do";
    public static final String GETLISTTAGBYSYMPTOM ="/CMSService/ListTagsBySymptom.do";
	public static final String SEARCH_HOSPITAL_BY_REGION ="/searchDoctor/searchHospitalByRegion.do";
	
	
	/**
	 * String.format template: String.format(QUERYDOCTORRESUME, "42") gives
	 * /clinic/queryDoctorResume/42.do, while formatting it with no argument throws
	 * MissingFormatArgumentException.
	 */
	public static final String QUERYDOCTORRESUME = "/clinic/queryDoctorResume/%s.do";
	/**
	 * A gateway query fragment rather than a path, so it needs APIPREFIX in front; it has no data=
	 * suffix, so any payload travels as a request parameter, the way UserHttpInvoker sends
	 * SMSCODE's JSON.
	 */
	public static final String FORWARDFEED = "service=feed&method=share";

	/**
	 * Names a static .xml resource instead of a .do or .htm endpoint, but still resolves relative
	 * to the host base.
	 */
	public static final String UPDATEVERSIONXMLPATH = "/mobile/ver/version_healthy.xml";
	
	// 诊所
	public static final String QUERYDIAGNOSEFEED = "/queryDiagnoseFeed.do";
	public static final String GETFOLLOWUPMESSAGE = "/getFollowUpMassage.do";
	public static final String SETFOLLOWUPMESSAGE = "/setFollowUpMassage.do";
	public static final String GETCLINICUSERDETAIL = "/getClinicUserDetail.do";
	public static final String COMMITREMARK = "/clinic/commitRemark.do";
	public static final String GETUSERLIKECLINICSTATE = "/userClinic/getUserLikeClinicState.do";
	public static final String PUBLISHDIAGNOSEFEED = "/publishDiagnoseFeed.do";	
	public static final String GETCLINICANNOUNCEMENT = "/getClinicAnnouncement.do";	
	public static final String ADDCLINICANNOUNCEMENT = "/addClinicAnnouncement.do";
	public static final String GETLATEST = "/feed/query.do";
	/**
	 * This group mixes plain paths with service/method strings; only the service= entries take
	 * APIPREFIX, and prefixing a plain path with it would turn the path into query text.
	 */
	public static final String ADDFEED = "service=clinic&method=addFeed";
	public static final String GETFEED = "service=clinic&method=queryFeed";
	public static final String DOWNLOADFEEDAMOUNT = "/feed/count.do";
	public static final String ADDFEEDINLATEST = "service=feed&method=add";
	public static final String QUERYFEEDGENERALCOMMENT = "/component/feed/comment/query.do";

	public static final String GROUPADDFEEDINLATEST = "service=group&method=addfeed";
	public static final String QUERYRECORDS = "/appattr/queryRecords.do";
	public static final String UPLOADLIKECOMMENT = "/component/feed/comment/like.do";
	public static final String UPLOADLIKEFEED = "/component/feed/like.do";
	public static final String UPLOADFILE = "/file/FileUploadForMobile.do";
	public static final String UPLOADCOMMENT = "/component/feed/comment/add.do";
	/**
	 * Ends with data=, so the caller appends the encoded payload directly to the URL; if nothing
	 * is appended the query still carries data with an empty value.
	 */
	public static final String GETREQUEST = "service=request&method=getRequests&data=";
	public static final String GETTIPS = "service=tip&method=getTips&data=";
	public static final String GETWEATHERINFO = "service=weather&method=getWeatherInfo&data=";
	public static final String GETREQUESTITEM = "service=request&method=getRequestItems&data=";
	public static final String GETREMINDER = "service=reminder&method=getReminders&data=";
	/**
	 * Uses the method name getRequestItems under the reminder service, the same method name
	 * GETREQUESTITEM uses under the request service.
	 */
	public static final String GETREMINDERITEM = "service=reminder&method=getRequestItems&data=";
	public static final String SAVECOMMONLOG = "/healthlog/save/commonlog.do";
	
	/**
	 * Base form without a suffix; QUERYHEALTHLOGFULL spells out the complete pattern that extends
	 * it.
	 */
	public static final String QUERYHEALTHLOG = "/healthlog/queryRecord";
	/**
	 * The braces are not format specifiers, so String.format leaves {startDate}, {endDate} and
	 * {type} untouched; the caller has to substitute them itself, for example with String.replace.
	 */
	public static final String QUERYHEALTHLOGFULL = "/healthlog/queryRecord/{startDate}/{endDate}/{type}/query.do";
	
	public static final String SAVEWEIGHT = "service=HWidget&method=SubmitSingleAttributeData&data=";
	/**
	 * SAVEBATCHSUGAR, SAVEBATCHPRESSURE and SAVEBATCHWEIGHT are equal strings, so any difference
	 * between sugar, pressure and weight submissions has to come from the appended data; editing
	 * one constant leaves the other two unchanged.
	 */
	public static final String SAVEBATCHSUGAR = "service=HWidget&method=SubmitAttributeData&data=";
	public static final String SAVEBATCHPRESSURE = "service=HWidget&method=SubmitAttributeData&data=";
	public static final String SAVEBATCHWEIGHT = "service=HWidget&method=SubmitAttributeData&data=";
	/**
	 * The three history constants are likewise identical and lack a data= suffix, so the record
	 * identifier has to be sent some other way than by appending it.
	 */
	public static final String SUGARHISTORY = "service=HWidget&method=GetHistoryAttributeDataById";
	public static final String PRESSUREHISTORY = "service=HWidget&method=GetHistoryAttributeDataById";
	public static final String WEIGHTHISTORY = "service=HWidget&method=GetHistoryAttributeDataById";
	public static final String SUBMITATTRIBUTEDATA = "service=HWidget&method=SubmitAttributeData";
    public static final String GETPHOTOLIST = "service=gallery&method=getalbumdetail";
    public static final String GETALBUMLIST = "service=gallery&method=getalbumlist";

    /**
     * Lists method before service, the reverse of most entries; parameter order inside a query
     * string does not change its meaning, so it follows APIPREFIX like the others.
     */
    public static final String GETPROFILEFEED = "method=getProfileFeed&service=feed";

	public static final String CHECKCENUM = "/doctorApply/checkCeNum.do";
	public static final String APPLYSUBMIT = "/doctorApply/applySubmitForMobile.do";
	public static final String DOWNLOADHEALTHLOGAMOUNT = "/healthlog/count.do";
	// 新诊所
	
	public static final String GETDOCTOR = "service=clinic&method=queryClinicInfo";
	public static final String UPLOADLIKEOLD = "service=entity&method=like";
	public static final String ADDCOMMENT = "service=entity&method=comment";

	public static final String QUERYFEED = "service=entity&method=query";
	
	public static final String HEALTH_FILE_DIR = "/app/file/getUserFileDir.do";
	public static final String HEALTH_FILE_CREATE_FOLDER = "/pagelet/partial/ajax/file-wrap/createNewFolder.do";
	public static final String HEALTH_FILE_LIST = "/file/queryFileList.do";
	public static final String GETFILELIST = "service=file&method=GetUserFileList&data=";

	/**
	 * Already includes APIPREFIX, so it is a complete relative path and adding the prefix again
	 * would double the gateway segment; both operands are constants, so the concatenation is
	 * folded at compile time.
	 */
	public static final String GET_HEALTH_FILE_TOP = APIPREFIX + "service=file&method=GetUserFileList";
	
	public static final String GETTOPICS = "/app/question/topic.htm";
	public static final String FOllOWQUESTION = "/q/api/followQuestion.htm";
	public static final String CANCELFOllOWQUESTION = "/q/api/cancelFollowQuestion.htm";
	/**
	 * 关注话题
	 */
	public static final String FOLLOW_TOPIC = "/q/api/followTopic.htm";
	/**
	 * 取消关注话题
	 */
	public static final String CANCEL_FOLLOW_TOPIC = "/q/api/cancelFollowTopic.htm";
	
	public static final String GETPUBLICPHOTOLIST = "/component/album/photo/query.do";
	public static final String ADDMAILMESSAGE = "service=message&method=add";
	public static final String GETMESSAGELIST = "service=message&method=pagingQuery";
	public static final String UPLOADTRACECHAT = "/traceService/feed/add.do";
	/**
	 * One %s slot: String.format(GETFEEDCOUNT, "7") gives /ma/api/getFeedCount/7.do; the same
	 * pattern holds for GETFRIENDCOUNT and GETFRIENDSTATUS.
	 */
	public static final String GETFEEDCOUNT = "/ma/api/getFeedCount/%s.do";
	public static final String GETFRIENDCOUNT = "/ma/api/getFriendCount/%s.do";
	public static final String CREATECHATROOMS = "/ma/api/chat/create.do";
	public static final String UPDATECHATROOMNAME = "/ma/api/chat/update.do";
	public static final String GETCHATROOMS = "/ma/api/chat/getRooms.do";
	public static final String GETFRIENDSTATUS = "/ma/api/getFriendStatus/%s.do";
	public static final String CHATROOMINVITE = "/ma/api/chat/invite.do";
	public static final String REMOVEACTOR = "/ma/api/chat/removeActor.do";
	public static final String GETCHATROOMINFO = "/ma/api/chat/getChatRoomInfo.do";
	public static final String GETCHATMESSAGES = "/ma/api/chat/getMessages.do";
	public static final String UPDATEVTIME = "/ma/api/chat/updateVtime.do";
	public static final String REQUESTJIONTOCLINIC = "/requestJoinToClinic.do";
	public static final String QUITCLINIC = "/quitClinic.do";
	public static final String GETCLINICSERVICELIST = "/pagelet/partial/ajax/clinicProductList/getClinicProductForList.do";
	public static final String GETDOCTORLIST = "/pagelet/partial/ajax/doctor-wrap/getMyDoctorListList.do";
	public static final String JOINACTIVITY = "/groupevent/join.do";
	public static final String REFUSEJOINACTIVITY = "/groupevent/refuse.do";
	public static final String GETCLINICVIPUSERLIST = "/getClinicVipUserList.do";
	public static final String GETCLINICPERMISSIONFILELIST = "/getClinicPermissionFileList.do";
	/**
	 * Takes two %s values in order: String.format(BINDDOCTOR, "12", "34") gives
	 * /clinicCase/12/confirmClinic/34.do, and swapping the arguments swaps the two path segments.
	 */
	public static final String BINDDOCTOR = "/clinicCase/%s/confirmClinic/%s.do";
	public static final String SEARCH_DEPARTMENT_BY_HOSPITAL = "/app/doctor/searchDoctor/searchDepartmentByHospital.do";
	
	public static final String SAVECLINICCASE = "/clinicCase/save.do";
	public static final String BEGINPAYMENT = "/pagelet/partial/ajax/casePayment/beginPayment.do";
	public static final String DOPAYMENT = "/pagelet/partial/ajax/casePaymentEnd/doPayment.do";
	
	public static final String CONTINUECONSULT = "/clinicCase/continueConsult.do";
	/**
	 * This and the trace start and end templates each take two %s arguments, filled left to right.
	 */
	public static final String DOPAYMENTTRACE = "/traceService/order/%s/%s.do";
	/**
	 * Ends in a slash, so an identifier is appended rather than formatted in.
	 */
	public static final String CHOOSE_TRACE_FILE = "/traceService/chooseTraceFile/";
	public static final String STARTSERVICETRACE = "/traceService/startService/%s/%s.do";
	public static final String ENDSERVICETRACE = "/traceService/endService/%s/%s.do";
	public static final String GETTRACECHAT = "/clinic/clinicTrace/traceChat.do";
	public static final String GETCASEDETAIL = "/clinic/clinicCase/caseDetail.do";
	
	public static final String FRIENDREQUEST = "service=user&method=handleFriendRequest";
	public static final String GETUSERGENERAL = "service=user&method=getusergeneral&data=";
	public static final String GETUSERINFO = "service=user&method=getuserinfo&data=";
    public static final String GETNOTICOUNT = "service=messagecenter&method=getMessageCenterInfo&data=";
	public static final String GETNOTIFICATIONITEM = "service=messagecenter&method=getNotificationItems&data=";
	public static final String GETMESSAGE = "service=messagecenter&method=getMessageCenterInfo&data=";
    public static final String GETNOTIFICATIONITEMS = "service=notification&method=getNotificationItems";
	public static final String UPDATEUSERINFO = "service=user&method=updateuserguideinfo";
	public static final String ADDALBUM = "service=gallery&method=addalbum";
	public static final String DELETEALBUM = "service=gallery&method=delalbum";
	public static final String DELETEPHOTO = "service=gallery&method=delphoto";
	public static final String GETPHOTODETAIL = "service=gallery&method=getphotodetail";
	
	//家庭圈
	public static final String UPDATEUSERGENERAL = "service=user&method=updateusergeneral";
	public static final String SEARCHFRIENDSLIST = "method=queryusersbydisplayname&service=user";
	public static final String GETFRIENDLIST = "service=user&method=getfriendlist";
	public static final String SENDFRIENDREQUEST = "service=Friend&method=sendfriendrequestbyemail&data=";
	public static final String SENDFRIENDINVITE = "service=Friend&method=sendInviteEmail&data=";
	public static final String GETNEWSDETAIL = "service=CMS&method=GetNewsDetail";
	public static final String UPLOADLOG = "service=backend&method=Logging&data=";
	public static final String ADDFRIENDREQUEST = "method=addFriendRequest&service=user";
	public static final String GETFRIENDSLIST = "method=getfriendlist&service=user";
	public static final String GETFRIENDREQUESTLIST = "method=getFriendRequestList&service=user";

	// 登录注册
	public static final String DOLOGIN = "service=user&method=dologin";
	public static final String GUESTUSER = "guest0001= mail.example";
	public static final String PHONEREGISTER = "service=user&method=adduserbymobile";
	public static final String SMSCODE = "service=sms&method=sendsms";
	public static final String RESET_PASSWORD = "service=user&method=changepasswordbysms";
	public static final String RESET_PASSWORD_BY_EMAIL = "service=user&method=sendresetpswdmail";
    
    /** 未读消息数 */
    public static final String GETLATESTMESSAGENUMBER = "/message/getUnread.do";
    public static final String CLEANLATESTMESSAGENUMBER = "/message/clearUnread.do";
    
    /** 下载诊疗员信息URL */
    public static final String DOWNLOADDOCTORAMOUNT = "/count/doctor.do";
    /** 修改登录密码 */
    public static final String URL_CHANGE_LOGINPWD = "/user/changePasswordFromMobile.do";
    /** 悦豆账户 */
    public static final String GETYUMONEY = "/ma/api/getAccount.do";
    
    
    public static final String URL_CREATE_CONSULT = "/consult/create.do";
    
    public static final String UPLOAD_HEAD_PORTRAIT = "/user/uploadUserIcon.do";
    public static final String GET_USERINFO_BY_UUID = "/app/user/getUserInofByUuid.htm";
    
    /** 我的话题  */
    public static final String GET_MY_TOPIC = "/app/question/mytopic.htm";
    /** 我要提問    */
    public static final String CREATE_QUESTION = "/q/api/createQuestion.htm";
    /** 话题下的问题    */
    public static final String GET_QUESTION_BY_TOPICID = "/app/question/topic/";
    /** 与用户的聊天    */
    public static final String GET_CHAT_WITH_USER = "/app/user/getChatWithUser.htm";    
    /** 回复问题   */
    public static final String CREATE_ANSWER = "/q/api/createAnswer.htm";
    /**
     * Holds the same path as CREATE_ANSWER, so both names reach one endpoint.
     */
    public static final String REPLY_QUESTION = "/q/api/createAnswer.htm";
    
    public static final String GET_TITLE_NUMBERS = "/app/user/getTitleNumbers.htm";
    public static final String GROUP_INFO_LIST = "/app/group/index.htm";

    /**
     * These group actions already carry APIPREFIX, so they are passed on as complete relative
     * paths, unlike GETGROUPMEMBERLIST, which still needs the prefix.
     */
    public static final String JOIN_GROUP_FREE = APIPREFIX + "service=group&method=addgroupuser";
    public static final String JOIN_GROUP_APPLY = APIPREFIX + "service=group&method=join";
    public static final String QUIT_GROUP = APIPREFIX + "service=group&method=leavegroup";
    
    public static final String GETQUESTIONLIST = "/app/question/list/";
    public static final String GETQUESTIONDETAILS = "/app/question/detail/";
    public static final String SEARCHQUESTION = "/app/question/query.htm";
    public static final String GETGROUPLATEST = "/app/group/detail";
    public static final String GETGROUPARTICLELIST = "/app/group/article";
    public static final String GETGROUPEXPERTLIST = "/app/group/doctor";
    public static final String GETGROUPACTIVITYLIST = "/app/group/event";
    public static final String SEARCHGROUP = "/mobile/group/search.htm";
    public static final String GETGROUPMEMBERLIST = "service=group&method=getmemberlist";
    public static final String PUBLICPAGELIST = "/app/page/index.htm";
    /**
     * Ends in a slash and takes the page identifier appended.
     */
    public static final String PUBLIC_PAGE_FOLLOW= "/page/action/follow/";
    public static final String PUBLICPAGEDETITALS = "/app/page/detail/";
    public static final String GET_NOTIFICATION = "/app/notification/getList.htm";
    /**
     * Also prefixed already; adding APIPREFIX again would give a doubled gateway path.
     */
    public static final String DELETE_NOTIFICATION = APIPREFIX + "service=notification&method=deleteNotification";
    public static final String HANDLE_ADDRESS_LIST = "/app/user/handleAddressList.htm";
    public static final String SEARCH_PUBLIC_PAGE = "/app/page/search.htm";
    public static final String PUBLICALBUMLIST = "/component/album/query.do";
    public static final String GETPUBLICEXPERTLIST = "/app/page/doctor/";
    
    public static final String GET_ALL_NEWS_LIST = "/news/queryAllNews4Mobile/";
    public static final String ADDRECORDS = "/appattr/addRecords.do";
    
    /** 上传错误日志 */
    public static final String URL_UPLOAD_CRASH_LOG = "/ma/api/logCrash.do";
    /**  问题 反馈意见   */
    public static final String URL_FEEDBACK = "/ma/api/feedback.do";
    
    /**
     * Both consult paths end in a slash, so the consult identifier is appended to form the full
     * path.
     */
    public static final String URL_CLOSE_MEDICALRECORDDIR = "/consult/close/";
    public static final String URL_OPEN_MEDICALRECORDDIR = "/consult/open/";
    /**  病历列表   */
    public static final String URL_QUERY_MEDICALRECORDLIST = "/app/consult/getFileList/";
    /**  问诊详情    */
    public static final String URL_QUERY_CONSULTDETAIL = "/app/consult/getConsultDetail/";
    /**
     * Ends in a slash and takes the doctor identifier appended.
     */
    public static final String GET_DOCTOR_INFO = "/app/code/getDoctorById/";
}
