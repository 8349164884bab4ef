/*
 * Base for clients that turn a request object into a response through a fixed pipeline: preHandle,
 * encode, doRequest, decode, postHandle, run by ClientTaskInvoker on tasks scheduled by a
 * TaskExecutor. Subclasses supply encode, doRequest and decode and may override the two hooks.
 * asyncRequest schedules the pipeline and reports through a callback. syncRequest builds on it: it
 * runs a FutureTask around a SyncCallBack on the calling thread, which starts the async request
 * and blocks in sync() until the callback has stored either the decoded result or the failure.
 */
package com.alibaba.wsf.client.android;

import com.alibaba.wsf.client.android.logging.Logger;
import com.alibaba.wsf.client.android.logging.LoggerFactory;
import com.alibaba.wsf.client.android.marshaller.IMarshaller;
import com.alibaba.wsf.client.android.task.ICallBack;
import com.alibaba.wsf.client.android.task.IControler;
import com.alibaba.wsf.client.android.task.ITaskInvoker;
import com.alibaba.wsf.client.android.task.Task;
import com.alibaba.wsf.client.android.task.TaskExecutor;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * 封装一个WSF客户端的请求的执行的行为
 *
 * @param <RQ> 请求对象
 * @param <RS> 响应对象
 */
public abstract class AbstractAliServiceClient<RQ, RS> implements
		IAliServiceClient {

	private static Logger logger = LoggerFactory
			.getInstance(AbstractAliServiceClient.class);

	protected IAliServiceClientConfig config;
	protected IMarshaller marshaller;
	/**
	 * Built from the config's relationship judge in the constructor and used for every
	 * asyncRequest.
	 */
	private TaskExecutor taskExecutor;

	/**
	 * One invoker instance is shared by every task this client creates.
	 */
	private ClientTaskInvoker clientTaskInvoker = new ClientTaskInvoker();

	/**
	 * 工作线程的执行器
	 */
	private class ClientTaskInvoker implements ITaskInvoker {
		@Override
		public <R> R invoke(Object action, Class<R> returnType) {
			// The cast holds because asyncRequest, the only place building tasks with this
			// invoker, passes an IRequest as the action.
			IRequest request = (IRequest) action;
			logger.debug("send request , request is {}.", request);

			// The marshaller is read once so encode and decode use the same instance even if the
			// protected field is replaced during the call.
			IMarshaller usefulMarshaller = marshaller;
			request = preHandle(request);
			RQ encodedReqeust = encode(request, usefulMarshaller);
			RS response = doRequest(encodedReqeust);
			R decodedResult = decode(response, returnType, usefulMarshaller);
			decodedResult = postHandle(decodedResult);

			logger.debug("get request response, request is {} , result is {}.",
					request, decodedResult);
			return decodedResult;
		}
	}

	public AbstractAliServiceClient(IAliServiceClientConfig config) {
		this.config = config;
		// Marshaller and executor are taken from the config once here; later changes to the config
		// do not reach them.
		this.marshaller = config.getMarshaller();
		this.taskExecutor = new TaskExecutor(config.getRelationshipJudge());
	}

	@Override
	public final <R> R syncRequest(IRequest request, Class<R> returnType) {
		FutureTask<Object> task = new FutureTask<Object>(new SyncCallBack(
				request, returnType));
		// run() executes on the calling thread, so syncRequest blocks its caller until the request
		// finishes.
		task.run();
		Object result;
		try {
			// Anything thrown from SyncCallBack.call arrives wrapped in an ExecutionException and
			// is rethrown as RequestHandleExecption with the default code.
			result = task.get();
		} catch (Exception e) {
			logger.error("send request failed!requst is " + request, e);
			throw new RequestHandleExecption(e);
		}

		// A failure reported through handleFailed comes back as a Throwable result, not as an
		// exception, so it is detected and rethrown here.
		if (result instanceof Throwable) {
			throw new RequestHandleExecption((Throwable) result);
		}

		return (R) result;
	}

	/**
	 * 协议结果的后置处理
	 *
	 * @param decodedResult
	 */
	protected <R> R postHandle(R decodedResult) {
		return decodedResult;
	}

	/**
	 * 协议的前置处理
	 *
	 * @param request
	 */
	protected IRequest preHandle(IRequest request) {
		return request;
	}

	@Override
	public final <R> IControler asyncRequest(IRequest request,
			ICallBack<R> callBack) {
		// A null callback is replaced by ICallBack.LAZY_CALL_BACK; the control tag and
		// controllable flag are copied from the request into the task.
		Task task = new Task(request, clientTaskInvoker,
				callBack == null ? ICallBack.LAZY_CALL_BACK : callBack,
				request.getControleTag(), request.isControleable());
		return taskExecutor.execute(task);
	}

	/**
	 * 真正发起请求的方法
	 *
	 * @param request
	 */
	protected abstract RS doRequest(RQ request);

	/**
	 * 把一个Request编码成要发送的请求对象
	 *
	 * @param request
	 *            WSF 请求
	 * @param marshaller
	 *            序列化类
	 * @return 编码后的请求
	 */
	protected abstract RQ encode(IRequest request, IMarshaller marshaller);

	/**
	 * 把请求的响应解码成结果对象
	 *
	 * @param response
	 * @param returnType
	 * @param marshaller
	 */
	protected abstract <R> R decode(RS response, Class<R> returnType,
			IMarshaller marshaller);

	/**
	 * 辅助同步请求的回调类
	 *
	 * @param <R>
	 */
	private class SyncCallBack<R> implements ICallBack<R>, Callable<Object> {

		private IRequest request;
		private Class<R> resultClass;
		/**
		 * Holds the decoded value after handleSuccess or the Throwable after handleFailed; call()
		 * returns whichever was stored last.
		 */
		private Object result = null;

		public SyncCallBack(IRequest request, Class<R> resultClass) {
			this.request = request;
			this.resultClass = resultClass;
		}

		@Override
		public Object call() throws Exception {
			IControler c = asyncRequest(request, this);
			// Waits for the scheduled task, so result is read only after one of the callbacks has
			// run.
			c.sync();
			return result;
		}

		@Override
		public void handleSuccess(Object request, R decodedResult) {
			this.result = decodedResult;
		}

		@Override
		public void handleFailed(Object request, Throwable e) {
			this.result = e;
		}

		@Override
		public Class<R> getResultClass() {
			return this.resultClass;
		}

	}
}
