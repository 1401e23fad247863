// Stand-in for the app's backend (stubs/server): service suppliers, the payment number checks, the water-fee
// account and arrears queries, and the orders the pay center saves (gz/service, gz/payment, gz/parking).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import static server.GzEndpoints.text;
import static server.StubServer.Fail;
import static server.StubServer.Reply;
import static server.StubServer.Req;
import static server.StubServer.ok;
import static server.StubServer.route;

final class PayEndpoints {
    private PayEndpoints() {}

    static void register() {
        route("POST", "api/free/services/getServicesSuppliers", PayEndpoints::suppliers);
        route("POST", "api/free/services/getSupplierDetail", PayEndpoints::supplierDetail);
        route("POST", "api/free/services/getServicesByKeyWord", PayEndpoints::servicesByKeyWord);
        route("POST", "api/free/verficationPhone", PayEndpoints::verifyPhone);
        route("POST", "api/free/verficationQQ", PayEndpoints::verifyQq);
        route("POST", "api/free/query/user", PayEndpoints::waterUser);
        route("POST", "api/free/query/arrearage", PayEndpoints::waterArrearage);
        route("POST", "api/saveOrder", PayEndpoints::saveOrder);
        route("POST", "api/free/alipay/createOrder", PayEndpoints::alipayOrder);
        route("POST", "api/free/tenPay/createOrder", PayEndpoints::tenPayOrder);
    }

    // ---------------------------------------------------------------- services

    /** The suppliers of service {id}, by sort. */
    static Reply suppliers(Req r) {
        String id = required(r.json(), "id", "缺少服务编号");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : r.srv.table("serviceSuppliers"))
            if (text(e.getAsJsonObject(), "serviceId").equals(id)) hits.add(e.getAsJsonObject());
        hits.sort(Comparator.comparingInt(s -> Integer.parseInt(text(s, "sort").isEmpty() ? "0" : text(s, "sort"))));
        JsonArray out = new JsonArray();
        for (JsonObject s : hits) out.add(s);
        return ok(out);
    }

    /** Supplier {id} with its areas (from supplierAreas, comma separated) and pictures (from supplierImgs). */
    static Reply supplierDetail(Req r) {
        String id = required(r.json(), "id", "缺少服务商编号");
        JsonObject s = r.srv.find("serviceSuppliers", "id", id);
        if (s == null) throw new Fail("NOT_FOUND", "服务商不存在");
        JsonObject out = s.deepCopy();
        JsonArray areas = new JsonArray(), pics = new JsonArray();
        int n = 0;
        for (String a : text(s, "supplierAreas").split(",")) {
            if (a.isBlank()) continue;
            JsonObject area = new JsonObject();
            area.addProperty("id", ++n);
            area.addProperty("supplierId", s.get("id").getAsInt());
            area.addProperty("areaShortName", a.trim());
            area.addProperty("areaFullName", "重庆市" + a.trim());
            areas.add(area);
        }
        n = 0;
        for (String p : text(s, "supplierImgs").split(",")) {
            if (p.isBlank()) continue;
            JsonObject pic = new JsonObject();
            pic.addProperty("id", ++n);
            pic.addProperty("supplierId", s.get("id").getAsInt());
            pic.addProperty("pictureSrc", p.trim());
            pics.add(pic);
        }
        out.add("areaList", areas);
        out.add("picList", pics);
        return ok(out);
    }

    /** Services of every class whose name holds {name}. */
    static Reply servicesByKeyWord(Req r) {
        String name = required(r.json(), "name", "请输入搜索关键字");
        JsonArray out = new JsonArray();
        for (JsonElement c : r.srv.table("serviceClasses")) {
            JsonElement list = c.getAsJsonObject().get("servicesList");
            if (list == null || !list.isJsonArray()) continue;
            for (JsonElement e : list.getAsJsonArray())
                if (text(e.getAsJsonObject(), "name").contains(name)) {
                    JsonObject s = e.getAsJsonObject().deepCopy();
                    s.addProperty("serviceTypeName", text(c.getAsJsonObject(), "type"));
                    out.add(s);
                }
        }
        return ok(out);
    }

    // ---------------------------------------------------------------- number checks

    /** {phone, flowType}: the operator of a known number; flowType "1" adds that operator's data packages. */
    static Reply verifyPhone(Req r) {
        JsonObject q = r.json();
        String phone = required(q, "phone", "请输入手机号码");
        if (!phone.matches("1\\d{10}")) throw new Fail("PARAM_ERROR", "手机号码格式不正确");
        JsonObject known = r.srv.find("phoneNumbers", "phone", phone);
        if (known == null) throw new Fail("NOT_FOUND", "该号码暂不支持充值");
        String operator = text(known, "operator");
        JsonObject out = new JsonObject();
        out.addProperty("message", operator);
        if ("1".equals(text(q, "flowType"))) {
            JsonArray data = new JsonArray();
            for (JsonElement e : r.srv.table("flowPackages"))
                if (text(e.getAsJsonObject(), "operator").equals(operator)) {
                    JsonObject p = e.getAsJsonObject().deepCopy();
                    p.remove("operator");
                    data.add(p);
                }
            out.add("data", data);
        }
        return ok(out);
    }

    /** {qq}: a known QQ number gets the Q-coin denominations. */
    static Reply verifyQq(Req r) {
        String qq = required(r.json(), "qq", "请输入QQ号码");
        if (r.srv.find("qqAccounts", "qq", qq) == null) throw new Fail("NOT_FOUND", "QQ号码不存在");
        JsonObject out = new JsonObject();
        out.addProperty("message", "success");
        out.add("data", r.srv.table("qcoinProducts"));
        return ok(out);
    }

    // ---------------------------------------------------------------- water fee

    static Reply waterUser(Req r) {
        String userId = required(r.json(), "userId", "请输入用户编号");
        JsonObject account = r.srv.find("waterAccounts", "userId", userId);
        if (account == null) throw new Fail("NOT_FOUND", "用户编号不存在");
        JsonObject out = account.deepCopy();
        out.addProperty("message", "success");
        return ok(out);
    }

    /** The account's unpaid months, by month, and their sum (two decimals). */
    static Reply waterArrearage(Req r) {
        String userId = required(r.json(), "userId", "请输入用户编号");
        JsonObject account = r.srv.find("waterAccounts", "userId", userId);
        if (account == null) throw new Fail("NOT_FOUND", "用户编号不存在");
        List<JsonObject> months = new ArrayList<>();
        for (JsonElement e : r.srv.table("waterArrearages")) {
            JsonObject a = e.getAsJsonObject();
            if (text(a, "userId").equals(userId) && !"T".equals(text(a, "paid"))) months.add(a);
        }
        months.sort(Comparator.comparing(a -> text(a, "arrearageMonth")));
        BigDecimal sum = BigDecimal.ZERO;
        JsonArray list = new JsonArray();
        for (JsonObject a : months) {
            sum = sum.add(new BigDecimal(text(a, "arrearageMoney")));
            JsonObject item = a.deepCopy();
            item.remove("paid");
            item.addProperty("userName", text(account, "userName"));
            list.add(item);
        }
        JsonObject out = new JsonObject();
        out.addProperty("sum", sum.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
        out.add("list", list);
        return ok(out);
    }

    // ---------------------------------------------------------------- orders

    /** Saves an unpaid order of the logged-in user and answers its number. */
    static Reply saveOrder(Req r) {
        String user = r.requireLogin();
        JsonObject q = r.json();
        String type = required(q, "type", "缺少订单类型");
        String fee = required(q, "totalFee", "缺少支付金额");
        BigDecimal amount;
        try { amount = new BigDecimal(fee); } catch (NumberFormatException e) { throw new Fail("PARAM_ERROR", "支付金额不正确"); }
        if (amount.signum() <= 0) throw new Fail("PARAM_ERROR", "支付金额不正确");
        String payfs = text(q, "payfs");
        if (!payfs.equals("0") && !payfs.equals("1")) throw new Fail("PARAM_ERROR", "请选择支付方式");
        long id = r.srv.nextId("orders");
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String orderNum = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("orderNum", orderNum);
        o.addProperty("userId", text(q, "userId").isEmpty() ? user : text(q, "userId"));
        o.addProperty("ownerId", user);
        o.addProperty("type", type);
        o.addProperty("num", text(q, "num"));
        o.addProperty("body", text(q, "body"));
        o.addProperty("totalFee", fee);
        o.addProperty("payfs", payfs);
        o.addProperty("payStatus", "0");
        o.addProperty("status", "0");
        o.addProperty("time", now);
        for (String f : new String[] {"productCode", "amount", "city", "ipAddress", "sourceTerminal"})
            if (!text(q, f).isEmpty()) o.addProperty(f, text(q, f));
        r.srv.table("orders").add(o);
        JsonObject out = new JsonObject();
        out.addProperty("orderNum", orderNum);
        return ok(out);
    }

    /** An unpaid order, or a failure the pay center shows. */
    static JsonObject payable(Req r) {
        String orderNum = required(r.json(), "orderNum", "缺少订单号");
        JsonObject o = r.srv.find("orders", "orderNum", orderNum);
        if (o == null) throw new Fail("NOT_FOUND", "订单不存在");
        if ("1".equals(text(o, "payStatus"))) throw new Fail("ORDER_PAID", "订单已支付");
        return o;
    }

    /** The order string Alipay's PayTask takes. */
    static Reply alipayOrder(Req r) {
        JsonObject o = payable(r);
        o.addProperty("payfs", "0");
        // Unlike the order string Alipay's PayTask really takes, this one has a fixed app_id and
        // no sign or sign_type. It also puts out_trade_no, total_amount and subject at the top
        // level instead of inside biz_content, so Alipay would not accept it as a real payment.
        return ok("app_id=stub&method=alipay.trade.app.pay&charset=utf-8&out_trade_no=" + text(o, "orderNum")
                + "&total_amount=" + text(o, "totalFee") + "&subject=" + text(o, "body"));
    }

    /** The fields of WeChat's PayReq for the order. */
    static Reply tenPayOrder(Req r) {
        JsonObject o = payable(r);
        o.addProperty("payfs", "1");
        JsonObject out = new JsonObject();
        out.addProperty("appId", "wxstubappid");
        out.addProperty("partnerId", "1900000000");
        out.addProperty("prepayId", "wx" + text(o, "orderNum"));
        out.addProperty("nonceStr", UUID.randomUUID().toString().replace("-", ""));
        out.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        out.addProperty("packageValue", "Sign=WXPay");
        // The sign here is only the hex hashCode of orderNum plus totalFee, with a fixed appId and
        // partnerId. WeChat Pay instead checks a signature made over the request fields with the
        // merchant's key, so a real payment with these fields would be refused.
        out.addProperty("sign", Integer.toHexString((text(o, "orderNum") + text(o, "totalFee")).hashCode()));
        return ok(out);
    }

    // ---------------------------------------------------------------- helpers

    static String required(JsonObject q, String field, String msg) {
        String v = text(q, field).trim();
        if (v.isEmpty()) throw new Fail("PARAM_ERROR", msg);
        return v;
    }
}
