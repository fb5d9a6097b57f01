/*
 * Web view client that registers three URL-loading processors with its base class under the keys
 * "cr", "cr2" and "cr23". Only the "cr" processor does anything: it logs a line and reads three
 * query parameters.
 */
package com.pribevan.mars.view.frame;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.view.UJWebViewClientBase;

import java.util.Map;

public class TestUJWebViewClient extends UJWebViewClientBase{
	public TestUJWebViewClient(){
		// The processor fields are initialized before this constructor body runs, so non-null
		// objects are registered.
		AddLoadingProcess("cr", processerCR);
		AddLoadingProcess("cr2", processerCR2);
		AddLoadingProcess("cr23", processerCR3);
	}
	
	public UrlLoadingProcesser processerCR = new UrlLoadingProcesser() {
		
		@Override
		public void DoProcess(Map<String, String> paras) {
			// Map.get returns null for any key that is absent from the parameters.
			UjLog.LogInfo("!!!!! Test WebView Processer");
			String value1 = paras.get("gfe_rd");
			String value2 = paras.get("ei");
			String value3 = paras.get("gws_rd");
		}
	};

	public UrlLoadingProcesser processerCR2 = new UrlLoadingProcesser() {
		
		@Override
		public void DoProcess(Map<String, String> paras) {
			
		}
	};
	
	public UrlLoadingProcesser processerCR3 = new UrlLoadingProcesser() {
		
		@Override
		public void DoProcess(Map<String, String> paras) {
			
		}
	};
}
