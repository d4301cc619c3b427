/*
 * Records audio to an MP3 file through MP3Recorder and keeps one shared instance in a static
 * field. Loading the class fixes a voice folder under external storage and creates it if absent.
 * getInstance(String) deletes any file at the path, creates it empty and replaces the shared
 * instance. getInstance(File) returns the existing instance and builds one only when none exists.
 * stop ends recording and clears the shared instance, so the next getInstance call builds a new
 * recorder. getVoiceLevel maps the recorder's volume onto levels 1 to 7.
 */
package com.ralrinex.piyue.marking;

import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.czt.mp3recorder.MP3Recorder;

import java.io.File;
import java.io.IOException;

public class RecorderManager {
 	public static final String voiceFiles; //录音文件存储位置：外部存储/tcpy/voice
    private static RecorderManager mInstance;
    static{
    	voiceFiles =Environment.getExternalStorageDirectory()+File.separator+ "tcpy"+File.separator+"voice" ;
        // Runs once, when the class loads; mkdirs also creates missing parent folders, and its
        // result is ignored.
        RecorderManager.creartFile(RecorderManager.voiceFiles);
    }
    MP3Recorder mp3Recorder;
    public File   	recorderFile;
    private static void creartFile(String voiceFiles) {
        if(!TextUtils.isEmpty(voiceFiles)){//创建录音文件夹voiceFiles
            File file = new File(voiceFiles);
            if(!file.exists()){
                file.mkdirs();
            }
        }
    };
 
   public RecorderManager(File recordFile) {
       mp3Recorder=new MP3Recorder(recordFile);
       recorderFile=recordFile;//录音文件
    } 
   
   /**
    * When an instance already exists, recordFile is ignored and the existing recorder, possibly
    * writing another file, is returned.
    */
   public static RecorderManager getInstance(File recordFile){//单例，参数是录音文件
       if(mInstance == null){
           synchronized (RecorderManager.class) {
               if(mInstance == null){
               		mInstance =new RecorderManager(recordFile);//创建对象
               }
           }
       }
       return mInstance;
   }
     
   //开始录音
   public void start() throws IOException {
       mp3Recorder.start();
   }
   
   //获取RecorderManager对象
   @Nullable
   public static RecorderManager getInstance(String recordFile){
       // Drops any earlier instance; a new one is set only if the file below is created.
       if(null != mInstance){
           mInstance = null;
       }
       synchronized (RecorderManager.class) {
           File file = new File(recordFile);//创建录音文件
           if (file.exists()) {//已存在则删除
               file.delete();
           }
           try {
               // createNewFile returns false when the file still exists, for example if the delete
               // above failed.
               boolean res = file.createNewFile();
               if(res){
                   mInstance = new RecorderManager(file);//创建RecorderManager 对象 参数：文件
               }else{
                   System.out.println("创建单个文件" + recordFile + "失败！");
               }
           } catch (IOException e1) {
               e1.printStackTrace();
               System.out.println("创建单个文件" + recordFile + "失败！");
           }
           // Null when the file could not be created, since the shared instance was cleared above.
           return mInstance;
       }
   }
  
   //停止录音
   public void stop(){
       // Only the shared reference is cleared; this object still answers getRecordFilePath after
       // stopping.
       mInstance=null;
       mp3Recorder.stop();
   }
 
   public boolean isRecording(){
       return mp3Recorder.isRecording();
   }
   public String getRecordFilePath(){
       String recordPath=null;
       // Null only for an instance built with a null file.
       if(recorderFile!=null){ //录音文件绝对路径
           recordPath=recorderFile.getAbsolutePath();
       }
       return recordPath;
   }
   //获取声浪等级
   public int getVoiceLevel(){
       // Level 1 covers not recording, a volume of 500 or less, and a failed volume read.
       int result = 1;
        try {
            if(mp3Recorder.isRecording()){
                // Each band is about 1100 wide: 500 gives 1, 2000 gives 3 (1500 to 2599), 6000 or
                // more gives 7.
                int voi=mp3Recorder.getRealVolume();
                //录音声音大小 voi
                if(voi>500) {
                    if (voi < 1500) {
                        result = 2;
                    } else if (voi < 2600) {
                        result = 3;
                    } else if (voi < 3700) {
                        result = 4;
                    } else if (voi < 4800) {
                        result = 5;
                    } else if (voi < 6000) {
                        result = 6;
                    } else {
                        result = 7;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
		//计算声音图标  
        /*
        1：声音很静，什么也听不清，所以无图标
        2：声音稍微有点大，所以图标为1
        ……
        7：声音很大，所以图标为6
         */
       return result;
   }
}
