/*
 * Holds a broker's details as LiveData for the fragment and fetches them through BrokerRepository.
 * load posts LOADING, then the callback takes one of three paths: it fills every field and posts
 * SUCCESS, clears them all and posts NOT_FOUND, or reports the exception and posts ERROR. The last
 * found broker is kept in brokerInfo for getReportUrl, which returns a link only for brokers whose
 * company is not one of the two hard-coded vendor names.
 */
package net.syronix.metatrader4.ui.accounts;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import java.util.HashMap;
import java.util.Map;

import net.syronix.finteza.FintezaConnect;
import net.syronix.metatrader4.network.BrokerInfo;
import net.syronix.metatrader4.tools.ExceptionHandler;

import unnamed.BrokerRepository;
import androidx.lifecycle.MutableLiveData;
import unnamed.ResultOrErrorCallback;

public class BrokerInfoViewModel extends ViewModel {
    /**
     * NONE is the value before load is called; the fragment shows ERROR and SUCCESS on the same
     * page.
     */
    public enum State {
        NONE,
        LOADING,
        SUCCESS,
        NOT_FOUND,
        ERROR
    }

    private final BrokerRepository repository;
    private final MutableLiveData<State> state = new MutableLiveData<> (State.NONE);
    private final MutableLiveData<String> regNumber = new MutableLiveData<>();
    private final MutableLiveData<String> company = new MutableLiveData<>();
    private final MutableLiveData<String> regAddress = new MutableLiveData<>();
    private final MutableLiveData<String> officesLocation = new MutableLiveData<>();
    private final MutableLiveData<String> website = new MutableLiveData<>();
    private final MutableLiveData<String> genericEmail = new MutableLiveData<>();
    private final MutableLiveData<String> abuseEmail = new MutableLiveData<>();
    private final MutableLiveData<String> phone = new MutableLiveData<>();
    private final MutableLiveData<Boolean> verified = new MutableLiveData<>();
    /**
     * Holds the last non-null result; a later NOT_FOUND or error leaves it in place.
     */
    private BrokerInfo brokerInfo;

    public BrokerInfoViewModel(BrokerRepository repository) {
        this.repository = repository;
    }

    /**
     * An exact, case-sensitive match against two names; a null company is never a vendor.
     */
    private boolean isPlatformVendor(String company) {
        return "Example Holdings Inc.".equals(company) || "Sample Group PLC".equals(company);
    }

    /**
     * A null info counts as not third-party, so getReportUrl returns null before any broker has
     * been found.
     */
    private boolean isThirdParty(BrokerInfo info) {
        if (info == null) {
            return false;
        }

        String companyName = info.getCompany();
        boolean isMyBroker = isPlatformVendor(companyName);

        return !isMyBroker;
    }

    public LiveData<String> getAbuseEmail() {
        return abuseEmail;
    }

    /**
     * Prefers abuseUrl over website: for example, an empty abuseUrl with a website set returns the
     * website, and both empty returns null. The analytics event with the company name is pushed
     * before the URL is chosen, so it fires even when null is returned.
     */
    public String getReportUrl() {
        if (!isThirdParty(brokerInfo)) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        map.put("unit", "label");
        map.put("value", brokerInfo.getCompany());
        FintezaConnect.pushEventOur("Report Broker", map);
        String website = brokerInfo.website;
        String abuseUrl = brokerInfo.abuseUrl;
        boolean hasWebsite = !TextUtils.isEmpty(website);

        if (!TextUtils.isEmpty(abuseUrl)) {
            return abuseUrl;
        }
        if (hasWebsite) {
            return website;
        }

        return null;
    }

    public LiveData<String> getCompany() {
        return company;
    }

    public LiveData<String> getGenericEmail() {
        return genericEmail;
    }

    public LiveData<String> getOfficesLocation() {
        return officesLocation;
    }

    public LiveData<String> getPhone() {
        return phone;
    }

    public LiveData<String> getRegAddress() {
        return regAddress;
    }

    public LiveData<String> getRegNumber() {
        return regNumber;
    }

    public LiveData<State> getState() {
        return state;
    }

    public LiveData<String> getWebsite() {
        return website;
    }

    /**
     * Unlike the other getters, this one exposes the mutable holder, so callers can post values
     * too.
     */
    public MutableLiveData<Boolean> getVerified() {
        return verified;
    }

    public void load(String company) {
        // postValue is used throughout, so the callback may run on any thread and observers still
        // receive values on the main thread; LOADING is posted before the fetch starts.
        state.postValue(State.LOADING);
        ResultOrErrorCallback<BrokerInfo> callback = new ResultOrErrorCallback<BrokerInfo>() {
            @Override
            public void onError(Exception e) {
                // Only verified and state change on error, so field values from an earlier load
                // stay posted.
                ExceptionHandler.reportException(e);
                verified.postValue(false);
                state.postValue(State.ERROR);
            }

            @Override
            public void onSuccess(BrokerInfo currentBroke) {
                // Every field is posted as null so the fragment hides each row, and verified false
                // hides the report button.
                if (currentBroke == null) {
                    // Not found
                    regNumber.postValue(null);
                    BrokerInfoViewModel.this.company.postValue(null);
                    regAddress.postValue(null);
                    officesLocation.postValue(null);
                    website.postValue(null);
                    genericEmail.postValue(null);
                    abuseEmail.postValue(null);
                    phone.postValue(null);
                    state.postValue(State.NOT_FOUND);
                    verified.postValue(false);
                } else {
                    // brokerInfo is assigned before verified is computed from it, so getReportUrl
                    // and the button agree.
                    brokerInfo = currentBroke;
                    regNumber.postValue(currentBroke.regNumber);
                    BrokerInfoViewModel.this.company.postValue(currentBroke.getCompany());
                    regAddress.postValue(currentBroke.regAddress);
                    officesLocation.postValue(currentBroke.officesLocation);
                    website.postValue(currentBroke.website);
                    genericEmail.postValue(currentBroke.genericEmail);
                    abuseEmail.postValue(currentBroke.abuseEmail);
                    phone.postValue(currentBroke.phone);
                    state.postValue(State.SUCCESS);
                    verified.postValue(isThirdParty(brokerInfo));
                }
            }
        };
        repository.fetchBroker(company, callback);
    }
}
