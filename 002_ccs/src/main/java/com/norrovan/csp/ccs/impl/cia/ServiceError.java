/*
 * Turns numeric error codes, passed around as strings, into human-readable Chinese messages for
 * callers that get failures back from a remote service. One static map is filled once, in the
 * static block, when the class initializes; after that it is only read. getErrorMessageByCode
 * looks a code up in that map and falls back to the code itself when no message is registered.
 * Codes are five-digit strings grouped by leading digits: 100xx parameter checks, 200xx–209xx
 * business areas, 25xxx OAuth, 30xxx technical faults and 50000 internal error.
 */
package com.norrovan.csp.ccs.impl.cia;

import java.util.HashMap;
import java.util.Map;

/**
 * 远程服务异常码消息定义
 * 
 */
public class ServiceError {

    /**
     * Returns the message registered for code, or the code string unchanged when none exists, so
     * the result is never null for a non-null unknown code. Lookup is an exact string match:
     * "20106" yields "用户不存在", while "20106 " with a trailing space or an unregistered code such as
     * "99999" comes back as given. A null code is not a key in the map, so it is returned as null.
     */
    public static String getErrorMessageByCode(String code) {
        // containsKey is checked first so an unknown code can be told apart from a known one and
        // answered with the code itself rather than with the null that get would return.
        if (!errorMap.containsKey(code)) {
            // Echoing the code keeps callers able to show or log something meaningful even when
            // the remote side sends a code this table does not list.
            return code;
        }

        // Reached only for codes that were put in the static block, so the value here is always
        // one of the literal messages below, including any trailing spaces they carry, as in
        // "20305" and "20320".
        return errorMap.get(code);
    }

    /**
     * Shared lookup table filled by the static block below and read by getErrorMessageByCode. This
     * declaration must stay above the static block, because its initializer has to run before any
     * put and Java rejects a static block that reads the field by simple name before its
     * declaration. Keys repeat in a few places ("20201", "20202" and "20401"); the later put
     * replaces the earlier value, so for example "20201" resolves to "组织不是企业" and "20401" to
     * "用户所在企业没有开通指定服务". Several different codes also share identical text, so a message does not
     * identify a single code.
     */
    private static final Map<String, String> errorMap = new HashMap<String, String>();

    static {

        // 参数错误类的共用的错误代码
        errorMap.put("10001", "格式错误");
        // 10002 and 10003 report a length check that failed on the low or high side of the allowed
        // range.
        errorMap.put("10002", "最小长度错误");
        // Shares the 100xx block of parameter-validation codes with its neighbours, which apply to
        // any request parameter rather than to one business area.
        errorMap.put("10003", "最大长度错误");
        // A required parameter arrived empty.
        errorMap.put("10004", "非空参数为空的错误");
        // A JSON-formatted parameter could not be parsed.
        errorMap.put("10005", "JSON参数格式错误");
        // The application key sent with the request was rejected; the message text contains a
        // space between APPKEY and the rest.
        errorMap.put("10006", "APPKEY 错误");

        // 50000 stands apart from the 1xxxx–3xxxx ranges as the catch-all for an internal server
        // fault.
        errorMap.put("50000", "服务器内部错误");

        // 用户邮箱注册邮箱为空
        errorMap.put("20101", "用户邮箱注册邮箱为空");

        // 用户手机号注册手机号为空
        errorMap.put("20102", "用户手机注册手机为空");

        // 用户的邮箱已经被占用
        errorMap.put("20103", "用户的邮箱已经被占用");

        // 用户的手机号已经被占用
        errorMap.put("20104", "用户的手机已经被占用");

        // 用户的登录名被占用
        errorMap.put("20105", "用户的登录名被占用");

        // 用户根据登录名称，手机号码，邮箱登查询不到用户
        errorMap.put("20106", "用户不存在");

        // 用户密码为空
        errorMap.put("20107", "用户密码为空");

        // 组织与用户不匹配
        errorMap.put("20108", "组织与用户不匹配");

        // 密码错误
        errorMap.put("20109", "用户密码错误");

        // 根据用户没有找到有效的组织身份
        errorMap.put("20110", "用户无所属组织");

        // 用户已经绑定邮箱，无法修改
        errorMap.put("20111", "用户已经绑定邮箱，无法修改");

        // 用户邮箱已经绑定
        errorMap.put("20112", "用户邮箱已经绑定");

        // 用户手机号已经绑定
        errorMap.put("20113", "用户手机号已经绑定");

        // 用户邮箱未绑定
        errorMap.put("20114", "用户邮箱未绑定");

        // 用户手机号未绑定
        errorMap.put("20115", "用户手机号未绑定");

        // 用户已经在组织中
        errorMap.put("20116", "用户已经在组织中");

        // 业务逻辑错误 用户已经提交了加入组织指定身份申请
        errorMap.put("20117", "用户已经提交了加入组织指定身份申请");

        // 业务逻辑错误 用户没有提交加入组织指定身份申请
        errorMap.put("20118", "用户没有提交加入组织指定身份申请");

        // 用户登录信息未找到
        errorMap.put("20119", "用户登录信息未找到");

        // 用户不隶属于组织的该组织身份下
        errorMap.put("20120", "用户不隶属于组织的该组织身份下");

        // 用户不在相同的组织中
        errorMap.put("20121", "用户不在相同的组织中");

        // 用户昵称被占用
        errorMap.put("20122", "用户昵称被占用");

        // 用户不在组织的企业客户身份中
        errorMap.put("20123", "用户不在组织的企业客户身份中");

        // 用户不在相同的企业中
        errorMap.put("20124", "用户不在相同的企业中");

        // Rejects access by a user to orders of another organization; it sits in the 201xx user
        // block even though it concerns orders.
        errorMap.put("20125", "用户不能访问其他组织订单");

        // 用户没有绑定
        errorMap.put("20126", "用户没有绑定");

        // 用户已经绑定
        errorMap.put("20127", "用户已经绑定");

        // 第三方用户凭据错误
        errorMap.put("20128", "第三方用户凭据错误");

        // 用户账号错误
        errorMap.put("20129", "用户账号错误");

        // 用户未激活
        errorMap.put("20130", "用户未激活");

        // 用户不是企业管理员
        errorMap.put("20131", "用户不是企业管理员");

        // 用户不能将自己企业管理员身份取消
        errorMap.put("20132", "用户不能将自己企业管理员身份取消");

        // 用户不能将自己踢出自己企业
        errorMap.put("20137", "用户不能将自己踢出自己企业");

        // 申请的撤销人与申请人不一致
        errorMap.put("20133", "申请的撤销人与申请人不一致");

        // 用户已经提交了加入组织指定身份申请
        errorMap.put("20134", "用户已经提交了加入组织指定身份申请");

        // 用户不在邀请的组织内部
        errorMap.put("20135", "用户不在邀请的组织内部");

        // 用户申请加入组织类型错误
        errorMap.put("20136", "用户申请加入组织类型错误");

        /** 20301-20500的 应用相关的 * */

        // 服务的跳转地址信息不存在
        errorMap.put("20301", "服务的跳转地址信息不存在");

        // 用户注册
        errorMap.put("20302", "用户邮箱注册邮箱为空");

        // 搜索的应用Key不存在
        errorMap.put("20304", "搜索的应用Key不存在");

        /** 应用异常 * */

        // appKey没有访问权限
        errorMap.put("20305", "appKey没有访问权限 ");

        // 应用不存在
        errorMap.put("20306", "应用不存在");

        // 应用不支持试用
        errorMap.put("20307", "应用不支持试用");

        // 应用不支持重复试用
        errorMap.put("20308", "应用不支持重复试用");

        // 应用已经开通
        errorMap.put("20309", "应用已经开通");

        // 企业未订阅应用
        errorMap.put("20310", "企业未订阅应用");

        // 用户订阅授权已经存在
        errorMap.put("20311", "用户订阅授权已经存在");

        // 用户订阅授权不存在
        errorMap.put("20312", "用户订阅授权不存在");

        // 用户订阅授权记录超出了许可数目
        errorMap.put("20313", "用户订阅授权记录超出了许可数目");

        // 订阅记录不存在
        errorMap.put("20314", "订阅记录不存在");

        // 用户已经是应用管理员
        errorMap.put("20315", "用户已经是应用管理员");

        // 用户不是应用管理员
        errorMap.put("20316", "用户不是应用管理员");

        // 企业未订阅应用
        errorMap.put("20317", "企业未订阅应用");

        // 应用状态为停用
        errorMap.put("20318", "应用状态为停用");

        // 应用销售状态为不销售
        errorMap.put("20319", "应用销售状态为不销售");

        // 计数型应用不能试用
        errorMap.put("20320", "计数型应用不能试用 ");

        // 应用的试用与重复试用信息不一致
        errorMap.put("20321", "应用的试用与重复试用信息不一致");

        // 应用名称已经存在
        errorMap.put("20322", "应用名称已经存在");

        // 应用状态非法
        errorMap.put("20323", "应用状态非法");

        // 应用销售状态非法
        errorMap.put("20324", "应用销售状态非法");

        // 应用申请的状态非法
        errorMap.put("20325", "应用申请的状态非法");

        // 应用申请不存在
        errorMap.put("20326", "应用申请不存在");

        // 应用的价格信息不存在
        errorMap.put("20327", "应用的价格信息不存在");

        // 应用的价格信息非法
        errorMap.put("20328", "应用的价格信息非法");

        // 应用的试用信息非法
        errorMap.put("20329", "应用的试用信息非法");

        // 应用只能被申请的ISV修改
        errorMap.put("20330", "应用只能被申请的ISV修改");

        // 应用已经到期
        errorMap.put("20331", "应用已经到期");

        // 应用版本信息不存在
        errorMap.put("20332", "应用版本信息不存在");

        // 应用套餐包不存在
        errorMap.put("20333", "应用套餐包不存在");

        // 应用试用信息没有定义
        errorMap.put("20334", "应用试用信息没有定义");

        /** 20501-20700的 订单相关的 * */

        // 订单价格不正确
        errorMap.put("20501", "订单价格不正确");

        // 订单不存在
        errorMap.put("20502", "订单不存在");

        // 已支付的订单不能撤销
        errorMap.put("20503", "已支付的订单不能撤销");

        // 续费订单类型非法
        errorMap.put("20504", "续费订单类型非法");

        // 订单支付状态错误;
        errorMap.put("20506", "订单支付状态错误");

        // 非法的续订时间
        errorMap.put("20507", "非法的续订时间");

        // 续订许可数变化
        errorMap.put("20508", "续订许可数变化");

        // 没有找到对应的应用阶梯价
        errorMap.put("20509", "没有找到对应的应用阶梯价");

        // 非法的增订许可数
        errorMap.put("20510", "非法的增订许可数");

        // 续费的组织与下订单组织
        errorMap.put("20511", "续费的组织与下订单组织");

        // 向CCS推送订阅时出错
        errorMap.put("20512", "向CCS推送订阅时出错");

        // 用户只能支付自己企业订单
        errorMap.put("20513", "用户只能支付自己企业订单");

        // 套餐包订单只允许按月定购
        errorMap.put("20514", "套餐包订单只允许按月定购");

        // 订单通知异常
        errorMap.put("20515", "订单通知异常");

        /** 20001-20100的 用户开放应用相关的 * */

        // 注册来源不存在
        errorMap.put("20001", "注册来源不存在");

        // 邮件发送异常
        errorMap.put("20002", "邮件发送异常");

        // 短信发送错误
        errorMap.put("20003", "短信发送错误");

        // 激活记录不存在
        errorMap.put("20004", "激活记录不存在");

        // 激活记录已经激活
        errorMap.put("20005", "激活记录已经激活");

        // 激活码不存在
        errorMap.put("20006", "激活码不存在");

        // 激活与注册的邮箱地址不匹配
        errorMap.put("20007", "激活与注册的邮箱地址不匹配");

        // 激活与注册的手机号不匹配
        errorMap.put("20008", "激活与注册的手机号不匹配");

        // 注册与激活的方式不匹配
        errorMap.put("20009", "注册与激活的方式不匹配");

        // 注册码无效
        errorMap.put("20010", "注册码无效");

        // Last entry of the 200xx registration and activation block; it marks a third-party
        // platform user as invalid, close in meaning to the 209xx third-party integration codes
        // further down.
        errorMap.put("20011", "无效的第三方平台用户");

        /** 30001-30100的 其他技术异常相关的 * */
        // 邮件模板错误
        errorMap.put("30001", "邮件模板错误");

        // 外部系统通信错误
        errorMap.put("30002", "外部系统通信错误");

        // 获取消息客户端异常
        errorMap.put("30003", "获取消息客户端异常");

        // 异步发送消息异常
        errorMap.put("30004", "异步发送消息异常");

        // 异步订阅消息异常
        errorMap.put("30005", "异步订阅消息异常");

        // redis服务器异常
        errorMap.put("30006", "redis服务器异常");

        // 增订的许可数量比原有的购买许可数小
        errorMap.put("20401", "增订的许可数量比原有的购买许可数小");

        /** 20201-20300的 组织相关的 * */

        // 组织的邮箱已经被占用
        errorMap.put("20201", "组织的邮箱已经被占用");

        // 组织的手机已经被占用
        errorMap.put("20202", "组织的手机已经被占用");

        // 组织的账号被占用
        errorMap.put("20203", "组织的账号被占用");

        // 组织不存在
        errorMap.put("20204", "组织不存在");

        // 组织指定身份不存在
        errorMap.put("20205", "组织指定身份不存在");

        // 组织密码为空
        errorMap.put("20206", "组织密码为空");

        // 用户与组织不匹配
        errorMap.put("20207", "用户与组织不匹配");

        // 组织密码错误
        errorMap.put("20208", "组织密码错误");

        // 组织邮箱已经绑定
        errorMap.put("20209", "组织邮箱已经绑定");

        // 组织手机号已经绑定
        errorMap.put("20210", "组织手机号已经绑定");

        // 组织邮箱未绑定
        errorMap.put("20211", "组织邮箱未绑定");

        // 组织手机号未绑定
        errorMap.put("20212", "组织手机号未绑定");

        // 组织指定身份已经提交了用户加入邀请
        errorMap.put("20213", "组织指定身份已经提交了用户加入邀请");

        // 组织指定身份没有提交加入用户邀请
        errorMap.put("20214", "组织指定身份没有提交加入用户邀请");

        // 组织类型非法
        errorMap.put("20215", "组织类型非法");

        // 组织没有指定的类型
        errorMap.put("20216", "组织没有指定的类型");

        // 组织不是企业类型
        errorMap.put("20217", "组织不是企业类型");

        // 组织不是ISV类型
        errorMap.put("20218", "组织不是ISV类型");

        // 默认组织未找到
        errorMap.put("20219", "默认组织未找到");

        // ISV申请记录未找到
        errorMap.put("20220", "ISV申请记录未找到");

        // 组织不是经销商类型
        errorMap.put("20221", "组织不是经销商类型");

        // 企业与经销商不匹配
        errorMap.put("20222", "企业与经销商不匹配");

        // 企业身份已经存在
        errorMap.put("20224", "企业身份已经存在");

        // 组织已经提交了身份申请
        errorMap.put("20225", "组织已经提交了身份申请");

        // 组织没有提交身份申请
        errorMap.put("20226", "组织没有提交身份申请");

        // 组织认证信息不存在
        errorMap.put("20227", "组织认证信息不存在");

        // 组织邀请用户加入记录状态错误
        errorMap.put("20228", "组织邀请用户加入记录状态错误");

        // 组织邀请用户加入记录类型错误
        errorMap.put("20229", "组织邀请用户加入记录类型错误");

        // 组织管理员禁止离开企业
        errorMap.put("20230", "组织管理员禁止离开企业");

        // 组织不是企业
        errorMap.put("20201", "组织不是企业");

        // 组织不是ISV
        errorMap.put("20202", "组织不是ISV");

        /** 25000以上的 OAUTH相关的 * */

        // 组织认证信息无效
        errorMap.put("25030", "组织认证信息无效");

        // 用户验证信息无效
        errorMap.put("25031", "用户认证信息无效");

        // 授权码错误
        errorMap.put("25032", "授权码没有对应的CIC值");

        // 授权信息已经过期
        errorMap.put("25033", "授权信息已经过期");

        // Scope无效
        errorMap.put("25013", "scope无效");

        // Scope不足
        errorMap.put("25014", "scope不足");
        // 未授权的客户端
        errorMap.put("25015", "未授权的 客户端");
        // 无效的令牌
        errorMap.put("25016", "Oauth无效的令牌");
        // Oauth无效的请求
        errorMap.put("25017", "Oauth无效的请求");
        // Oauth错误的授权
        errorMap.put("25018", "Oauth错误的授权");
        // Oauth不支持的授权错误类型
        errorMap.put("25011", "不支持的授权类型");
        // Oauth访问拒绝
        errorMap.put("25012", "访问拒绝");

        // Oauth客户端错误证书
        errorMap.put("25019", "Oauth客户端错误凭据");
        // Oauth 不合法的客户端
        errorMap.put("25020", "Oauth客户端不合法");
        // Oauth客户端跳转地址不匹配
        errorMap.put("25021", "Oauth客户端跳转地址不匹配");
        // 无效的用户Access Token
        errorMap.put("25022", "无效的用户AccessToken");
        // Oauth客户端与AccessToken不匹配
        errorMap.put("25023", "Oauth客户端与AccessToken不匹配");
        // 无效的组织Access Token
        errorMap.put("25024", "无效的组织AccessToken");
        // Oauth客户端不存在
        errorMap.put("25025", "Oauth客户端不存在");

        // Oauth 客户端的访问令牌对应的认证信息不存在
        errorMap.put("25026", "Oauth的访问令牌对应的认证信息不存在");

        // 不支持的响应类型
        errorMap.put("25027", "Oauth不支持的响应类型");

        // 用户被拒绝授权
        errorMap.put("25028", "用户被拒绝授权");

        // 认证码与客户端不匹配
        errorMap.put("25003", "认证码与客户端不匹配");

        // 认证码不存在
        errorMap.put("25004", "认证码不存在");

        // 用户所在企业没有开通指定服务
        errorMap.put("20401", "用户所在企业没有开通指定服务");

        // 订阅已经过期
        errorMap.put("20402", "订阅已经过期");

        // 订阅已经终止
        errorMap.put("20403", "订阅已经终止");

        /** 20901-21000的 第三方集成接口异常 * */
        // 用户第三方账号错误
        errorMap.put("20901", "用户第三方账号错误");

        // 第三方登录异常
        errorMap.put("20902", "第三方登录异常");

        // 系统没有整合对应的第三方平台
        errorMap.put("20903", "系统没有整合对应的第三方平台");

        // 第三方平台用户id与第三方平台accessToKen不匹配
        errorMap.put("20904", "第三方平台用户id与第三方平台accessToKen不匹配");

        // 第三方账号已经存在
        errorMap.put("20905", "第三方账号已经存在");

        // 账户未找到
        errorMap.put("20601", "账户未找到");

    }

}
