/*
 * Carries one order's identity, buyer, product, coupon, card and amount fields between screens as
 * a Parcelable, with plain getters and setters. The private Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them: 28 strings, then 2 ints, then 7 longs. The static
 * flags and strings sit outside the Parcel and are shared by every instance in the process. They
 * do not travel with an order to another process, and they keep their values from one order to the
 * next.
 */
package com.evmerel.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The order as it travels between the screens. Money is in fen. Every instance field is written to
 * the Parcel and read back in the same order.
 */
public class OrderInfo implements Parcelable {
	/**
	 * Process-wide switches that are not parcelled. logOnOff gates debug logging in the payment
	 * tasks, and mIsRecharge picks the recharge calls over the pay calls.
	 */
	public static boolean logOnOff, mIsRecharge, vcoineventpoint;
	public static String payChannel = "", custService = "";
	/**
	 * The card, recharge and result fields stay null until a flow sets them. readString returns
	 * null for a null that was written, so nulls survive parcelling.
	 */
	private String appId, packageN, transNo, signature, gameBlance, vip, party, roleId, roleName, serverName,
			extInfo, useMode, productName, productDes, userId, extuserId, visitor, ticketCode, ticketHasChanged,
			card_type, card_amount, card_num, card_pwd, rechargeOrderNumber, rechargeOrderAmount, result_code, sk, token;
	/**
	 * ResultPollTask reads paymentType to choose the channel for the result query.
	 */
	private int level, paymentType;
	/**
	 * All amounts are longs in fen, e.g. a price of 6 yuan is 600. ResultHandler.handleAnswer
	 * overwrites blance, needAmount and deductAmount from the result answer.
	 */
	private long price, blance, ticketAmount, deductAmount, needAmount, remainderBlance, remainderBlanceY;

	/**
	 * Required by Parcelable: the platform finds this static field by name when rebuilding orders
	 * from a Parcel.
	 */
	public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
		public OrderInfo createFromParcel(Parcel in) {
			return new OrderInfo(in);
		}

		// Used when an array of orders is read from a Parcel; its entries start as null.
		public OrderInfo[] newArray(int size) {
			return new OrderInfo[size];
		}
	};

	/**
	 * Blank order with null strings and zero numbers, to be filled through the setters.
	 */
	public OrderInfo() {
	}

	/**
	 * Reads must match writeToParcel one for one. A new field has to be added at the same position
	 * on both sides, or every later field is read shifted.
	 */
	private OrderInfo(Parcel in) {
		appId = in.readString();
		packageN = in.readString();
		transNo = in.readString();
		signature = in.readString();
		gameBlance = in.readString();
		vip = in.readString();
		party = in.readString();
		roleId = in.readString();
		roleName = in.readString();
		serverName = in.readString();
		extInfo = in.readString();
		useMode = in.readString();
		productName = in.readString();
		productDes = in.readString();
		userId = in.readString();
		extuserId = in.readString();
		visitor = in.readString();
		ticketCode = in.readString();
		ticketHasChanged = in.readString();
		card_type = in.readString();
		card_amount = in.readString();
		card_num = in.readString();
		card_pwd = in.readString();
		rechargeOrderNumber = in.readString();
		rechargeOrderAmount = in.readString();
		result_code = in.readString();
		sk = in.readString();
		token = in.readString();
		// The numbers come after all 28 strings, mirroring the write side.
		level = in.readInt();
		paymentType = in.readInt();
		price = in.readLong();
		blance = in.readLong();
		ticketAmount = in.readLong();
		deductAmount = in.readLong();
		needAmount = in.readLong();
		remainderBlance = in.readLong();
		remainderBlanceY = in.readLong();
	}

	/**
	 * No file descriptors are parcelled, so no content flags are reported.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(appId);
		out.writeString(packageN);
		out.writeString(transNo);
		out.writeString(signature);
		out.writeString(gameBlance);
		out.writeString(vip);
		out.writeString(party);
		out.writeString(roleId);
		out.writeString(roleName);
		out.writeString(serverName);
		out.writeString(extInfo);
		out.writeString(useMode);
		out.writeString(productName);
		out.writeString(productDes);
		out.writeString(userId);
		out.writeString(extuserId);
		out.writeString(visitor);
		out.writeString(ticketCode);
		out.writeString(ticketHasChanged);
		out.writeString(card_type);
		out.writeString(card_amount);
		out.writeString(card_num);
		out.writeString(card_pwd);
		out.writeString(rechargeOrderNumber);
		out.writeString(rechargeOrderAmount);
		out.writeString(result_code);
		out.writeString(sk);
		out.writeString(token);
		out.writeInt(level);
		out.writeInt(paymentType);
		out.writeLong(price);
		out.writeLong(blance);
		out.writeLong(ticketAmount);
		out.writeLong(deductAmount);
		out.writeLong(needAmount);
		out.writeLong(remainderBlance);
		out.writeLong(remainderBlanceY);
	}

	/**
	 * Plain accessors with no checks; the setters accept null strings and negative amounts as
	 * given.
	 */
	public String getAppId() { return appId; }
	public void setAppId(String appId) { this.appId = appId; }
	public String getPackageN() { return packageN; }
	public void setPackageN(String packageN) { this.packageN = packageN; }
	public String getTransNo() { return transNo; }
	public void setTransNo(String transNo) { this.transNo = transNo; }
	public String getSignature() { return signature; }
	public void setSignature(String signature) { this.signature = signature; }
	public String getGameBlance() { return gameBlance; }
	public void setGameBlance(String gameBlance) { this.gameBlance = gameBlance; }
	public String getVip() { return vip; }
	public void setVip(String vip) { this.vip = vip; }
	public String getParty() { return party; }
	public void setParty(String party) { this.party = party; }
	public String getRoleId() { return roleId; }
	public void setRoleId(String roleId) { this.roleId = roleId; }
	public String getRoleName() { return roleName; }
	public void setRoleName(String roleName) { this.roleName = roleName; }
	public String getServerName() { return serverName; }
	public void setServerName(String serverName) { this.serverName = serverName; }
	public String getExtInfo() { return extInfo; }
	public void setExtInfo(String extInfo) { this.extInfo = extInfo; }
	public String getUseMode() { return useMode; }
	public void setUseMode(String useMode) { this.useMode = useMode; }
	public String getProductName() { return productName; }
	public void setProductName(String productName) { this.productName = productName; }
	public String getProductDes() { return productDes; }
	public void setProductDes(String productDes) { this.productDes = productDes; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getExtuserId() { return extuserId; }
	public void setExtuserId(String extuserId) { this.extuserId = extuserId; }
	public String getVisitor() { return visitor; }
	public void setVisitor(String visitor) { this.visitor = visitor; }
	public String getTicketCode() { return ticketCode; }
	public void setTicketCode(String ticketCode) { this.ticketCode = ticketCode; }
	public String getTicketHasChanged() { return ticketHasChanged; }
	public void setTicketHasChanged(String ticketHasChanged) { this.ticketHasChanged = ticketHasChanged; }
	public String getCard_type() { return card_type; }
	public void setCard_type(String card_type) { this.card_type = card_type; }
	public String getCard_amount() { return card_amount; }
	public void setCard_amount(String card_amount) { this.card_amount = card_amount; }
	public String getCard_num() { return card_num; }
	public void setCard_num(String card_num) { this.card_num = card_num; }
	public String getCard_pwd() { return card_pwd; }
	public void setCard_pwd(String card_pwd) { this.card_pwd = card_pwd; }
	public String getRechargeOrderNumber() { return rechargeOrderNumber; }
	public void setRechargeOrderNumber(String rechargeOrderNumber) { this.rechargeOrderNumber = rechargeOrderNumber; }
	public String getRechargeOrderAmount() { return rechargeOrderAmount; }
	/**
	 * Stored as text, exactly as InitialAlipayTask and ResultHandler take it from the server
	 * answers, while the other amounts are longs.
	 */
	public void setRechargeOrderAmount(String rechargeOrderAmount) { this.rechargeOrderAmount = rechargeOrderAmount; }
	public String getResult_code() { return result_code; }
	public void setResult_code(String result_code) { this.result_code = result_code; }
	public String getSk() { return sk; }
	public void setSk(String sk) { this.sk = sk; }
	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public int getLevel() { return level; }
	public void setLevel(int level) { this.level = level; }
	public int getPaymentType() { return paymentType; }
	public void setPaymentType(int paymentType) { this.paymentType = paymentType; }
	public long getPrice() { return price; }
	public void setPrice(long price) { this.price = price; }
	public long getBlance() { return blance; }
	public void setBlance(long blance) { this.blance = blance; }
	public long getTicketAmount() { return ticketAmount; }
	public void setTicketAmount(long ticketAmount) { this.ticketAmount = ticketAmount; }
	public long getDeductAmount() { return deductAmount; }
	public void setDeductAmount(long deductAmount) { this.deductAmount = deductAmount; }
	public long getNeedAmount() { return needAmount; }
	public void setNeedAmount(long needAmount) { this.needAmount = needAmount; }
	public long getRemainderBlance() { return remainderBlance; }
	public void setRemainderBlance(long remainderBlance) { this.remainderBlance = remainderBlance; }
	public long getRemainderBlanceY() { return remainderBlanceY; }
	public void setRemainderBlanceY(long remainderBlanceY) { this.remainderBlanceY = remainderBlanceY; }

	/**
	 * For the logs. card_pwd is left out.
	 */
	@Override
	public String toString() {
		// Leaves out many fields, such as signature, sk, token and the role fields, so the log
		// shows ids, amounts, card fields and result data.
		return "OrderInfo[appId=" + appId + ",packageN=" + packageN + ",transNo=" + transNo + ",userId=" + userId
				+ ",paymentType=" + paymentType + ",price=" + price + ",blance=" + blance + ",ticketCode=" + ticketCode
				+ ",ticketAmount=" + ticketAmount + ",deductAmount=" + deductAmount + ",needAmount=" + needAmount
				+ ",remainderBlance=" + remainderBlance + ",card_type=" + card_type + ",card_amount=" + card_amount
				+ ",card_num=" + card_num + ",rechargeOrderNumber=" + rechargeOrderNumber + ",rechargeOrderAmount="
				+ rechargeOrderAmount + ",result_code=" + result_code + ",productName=" + productName + "]";
	}
}
