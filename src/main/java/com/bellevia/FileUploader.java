/*
 * Runs a multipart upload against uploadHost through one Retrofit service. createAssets registers
 * the upload and returns an assetId and partCount. createAssetParts asks for part numbers 1 to
 * partCount under that asset. uploadFiles sends a byte array as one raw body, while PRRequestBody
 * posts percent progress to the main looper. setCompleteBatch closes the batch and, only on
 * success, chains sendCompleteUploadProcess. Every request is enqueued asynchronously and reports
 * through its own callback, so a later step can only start once the earlier callback has delivered
 * the assetId.
 */
package com.bellevia;

import android.os.Handler;
import android.os.Looper;

import com.bellevia.FilePropreties.BatchRequest.BatchReqBody;
import com.bellevia.FilePropreties.BatchRequest.FileParts;
import com.bellevia.FilePropreties.createAssetPartsBody.createAssetPartsBody;
import com.bellevia.FilePropreties.createAssetPartsList.ICreateAssetPartsList;
import com.bellevia.FilePropreties.createAssetPartsList.createAssetPartsList;
import com.bellevia.FilePropreties.createAssetsResponse.ICreateAssetsResponseApi;
import com.bellevia.FilePropreties.createAssetsResponse.createAssetsResponse;
import com.bellevia.Interfaces.CompleteBatchCallback;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FileUploader  {


  public  FileUploaderCallback fileUploaderCallback;
  public int uploadIndex = -1;
  private byte[] files;
  private String[] responses;
  private String uploadURL = "";
  private long totalFileLength = 0;
  private long totalFileUploaded = 0;
  private String filekey = "";
  private String auth_token = "";
  /**
   * One service instance per FileUploader, shared by every request method below; each call builds
   * its own Call from it, so nothing else is shared between requests.
   */
  private serviceInterface uploadInterface = new NetworkClass<>().apiClient().create(serviceInterface.class);

  public FileUploader() {}

  /**
   * Sends the whole byte array as a single request body to url with the given headers. The result
   * reaches the caller only through requestCallback: a 2xx response gives onFinish, while a
   * non-2xx response or a transport failure gives onError with no detail.
   */
  public void uploadFiles(
      String url,
      Map<String, String> custom_header,
      byte[] fileData,
      PRRequestBody.UploadCallbacks requestCallback) {
    this.files = fileData;
    this.uploadURL = url;
    this.totalFileUploaded = 0;
    this.totalFileLength = 0;
    this.uploadIndex = -1;
    this.responses = new String[fileData.length];

    // The request sends this body, so its progress callbacks follow the bytes that go out.
    PRRequestBody requestFile = new PRRequestBody(fileData, custom_header , uploadURL , requestCallback);

    Call<Void> uploadFileToServer =
        uploadInterface.uploadPartOfFile(custom_header , url, requestFile);
    // enqueue returns at once, so uploadFiles finishes before any byte is sent and before any
    // callback runs.
    uploadFileToServer.enqueue(
        new Callback<Void>() {
          @Override
          public void onResponse(
              Call<Void> call, Response<Void> response) {
            if (response.isSuccessful()) {
              requestCallback.onFinish();
            } else {
              requestCallback.onError();
            }
          }

          @Override
          public void onFailure(Call<Void> call, Throwable t) {
            requestCallback.onError();

          }
        });
  }

    /**
     * Streams a byte array as application/octet-stream and tells its UploadCallbacks listener how
     * far the write has got.
     */
    public static class PRRequestBody extends RequestBody {
    private byte [] mFile;
    private UploadCallbacks mListener;
    /**
     * Chunk size for writeTo, and each chunk posts one progress update. A 10,000-byte array is
     * written as four chunks of 2048 and one of 1808, so it gives five posts.
     */
    private static final int DEFAULT_BUFFER_SIZE = 2048;
    private Map<String , String> customHeaders;
    private String fileUrl;
    public interface UploadCallbacks {
      void onProgressUpdate(int percentage);
      void onError();
      void onFinish();
    }

    public PRRequestBody(byte[] file , Map<String , String > headers , String url , final  UploadCallbacks listener) {
      mFile = file;
      mListener = listener;
      customHeaders = headers;
      fileUrl = url;
    }

    @Override
    public MediaType contentType() {
      return MediaType.parse("application/octet-stream");
    }

    @Override
    public long contentLength() throws IOException {
      // An exact length lets OkHttp send a Content-Length header instead of using chunked
      // transfer.
      return mFile.length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
      long fileLength = mFile.length;
      byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
      InputStream in = new ByteArrayInputStream(mFile);
      long uploaded = 0;

      try
      {
        int read;
        // Progress is posted to the main looper because React listeners expect UI-thread
        // callbacks, while OkHttp runs writeTo on its sending thread.
        Handler handler = new Handler(Looper.getMainLooper());

        while ((read = in.read(buffer)) != -1) {
          // Each update is posted before the chunk is counted, so it reports the bytes sent before
          // that chunk. For 10,000 bytes the posts read 0, 20, 40, 61 and 81 percent. 100 never
          // comes from here; onFinish marks the end.
          handler.post(new ProgressUpdater(uploaded, fileLength));
          uploaded += read;
          sink.write(buffer, 0, read);
        }
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    /**
     * Captures the counts at post time, so later increments of uploaded don't change what an
     * already-posted update reports. It is an inner class so that it can reach mListener.
     */
    private class ProgressUpdater implements Runnable {
      private long mUploaded;
      private long mTotal;

      public ProgressUpdater(long uploaded, long total) {
        mUploaded = uploaded;
        mTotal = total;
      }

      @Override
      public void run() {
        // 100 * mUploaded is computed in long before the division. An empty array never reaches
        // this, because the read loop body never runs, so mTotal is never zero here.
        mListener.onProgressUpdate((int)(100 * mUploaded / mTotal));
      }
    }
  }

  /**
   * Posts body to uploadHost + "/upload/multipart" with auth_token. On 2xx it copies the assetId
   * and partCount into a new createAssetsResponse; a non-2xx response gives a Throwable with a
   * fixed message instead of the server's error.
   */
  public void createAssets(Map<String, Object> body , String auth_token , String uploadHost , ICreateAssetsResponseApi callback){

    Call<createAssetsResponse> createAssetsCall = uploadInterface.createAssets(uploadHost + "/upload/multipart" , auth_token , body);
    createAssetsCall.enqueue(new Callback<createAssetsResponse>() {
      @Override
      public void onResponse(Call<createAssetsResponse> call, Response<createAssetsResponse> response) {
        if(response.isSuccessful()){
          createAssetsResponse newResponse = new createAssetsResponse(response.body().getAssetId() , response.body().getPartCount());
          callback.onSuccess(newResponse);
        }else {
          callback.onFailure(new Throwable("Error to create assets"));
        }
      }

      @Override
      public void onFailure(Call<createAssetsResponse> call, Throwable t) {
        callback.onFailure(t);
      }
    });
  }



  /**
   * Requests the parts of an asset created by createAssets. The body lists every part number, and
   * the parts list in the reply goes to callback.onSuccess.
   */
  public void createAssetParts(createAssetsResponse assets, String auth_token , String uploadHost  , ICreateAssetPartsList callback ){


    createAssetPartsBody assetBody = new createAssetPartsBody();

//    number of batches
    int partCount = assets.getPartCount();
    List<Integer> partIdsArray = new ArrayList<>();
    int index = 0;
    // Builds the list 1..partCount, so partCount 3 gives [1, 2, 3], and zero or a negative count
    // gives an empty list.
    while (partCount > index){
      index = index + 1;
      partIdsArray.add(index);
    };
    assetBody.setPartNumbers(partIdsArray);
    String assetId = assets.getAssetId();

    String url = uploadHost +  "/upload/multipart/" + assetId + "/batch";

    Call<createAssetPartsList> createAssetPartsCall = uploadInterface.createAssetParts(url  , auth_token , assetBody);

    createAssetPartsCall.enqueue(new Callback<createAssetPartsList>() {
      @Override
      public void onResponse(Call<createAssetPartsList> call, Response<createAssetPartsList> response) {
        if (response.isSuccessful()){
          createAssetPartsList newList = new createAssetPartsList(response.body().getParts());
          callback.onSuccess(newList);
        }else{
          callback.onFailure(new Throwable("Error to createAssetParts"));
        }
      }

      @Override
      public void onFailure(Call<createAssetPartsList> call, Throwable t) {
        callback.onFailure(t);
      }
    });
  }


//  final step



  public void setCompleteBatch(String uploadHost, String auth_token, long partCount, String assetId, CompleteBatchCallback callback) {
    // The try only covers building and enqueuing the request. Failures that come later arrive
    // through the Call callbacks, not this catch.
    try {

      String url = uploadHost + "/upload/multipart/" + assetId + "/batch/complete";

      List<FileParts> partsList = new ArrayList<FileParts>();
      // Numbers the parts 1..partCount, the same numbering createAssetParts requested. The int
      // counter is compared with the long partCount.
      for (int i = 1; i <= partCount; i++) {
        FileParts file = new FileParts();
        file.setPartNumber(i);
        partsList.add(file);
      }

      BatchReqBody bodyReqBatch = new BatchReqBody();
      bodyReqBatch.setParts(partsList);

      Call<Void> completeBatchCall = uploadInterface.setCompleteBatch(url, auth_token, bodyReqBatch);
      completeBatchCall.enqueue(new Callback<Void>() {
        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
          // A successful batch completion starts the final completion call at once, so
          // callback.onSuccess fires only after both requests succeed.
          if (response.isSuccessful()) {
//            Move for complete
            sendCompleteUploadProcess(uploadHost, auth_token, assetId, callback);
          } else {
            // A non-2xx response passes null, so onFailure implementations must accept a null
            // Throwable.
            callback.onFailure(null);
          }
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
          callback.onFailure(t);
        }
      });

    } catch (Exception error) {
      callback.onFailure(error);
    }
  }


  /**
   * Sends the last request of the upload to .../{assetId}/complete and calls onSuccess only on a
   * 2xx response.
   */
  public void sendCompleteUploadProcess(
      String uploadHost, String auth_token, String assetId, CompleteBatchCallback callback) {
    try {
      String url = uploadHost + "/upload/multipart/" + assetId + "/complete";
      Map<String, String> objectBody = new HashMap<String, String>();
      objectBody.put("assetId", assetId);

      // The body is the Gson JSON text of a one-entry map, for example {"assetId":"a1"}, passed on
      // as a String.
      String json = new Gson().toJson(objectBody);

      Call<Void> completeUploadCall = uploadInterface.sendCompleteUploadProcess(url, auth_token, json);
      completeUploadCall.enqueue(
          new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
              if (response.isSuccessful()) {
                callback.onSuccess();
              } else {
                // As in setCompleteBatch, a non-2xx response reports failure with a null
                // Throwable.
                callback.onFailure(null);
              }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

              callback.onFailure(t);
            }
          });

    } catch (Exception error) {
        callback.onFailure(error);
    }
  }




  public interface FileUploaderCallback {
    public void onProgressUpdate(int currentpercent, int totalpercent, int filenumber);
    public void onError();
    public void onFinish(String[] responses);
  }
}
