package lib

import android.os.MemoryFile
import android.os.SharedMemory
import java.io.FileDescriptor

/**
 * Reaches MemoryFile's hidden getFileDescriptor by reflection; where that method is missing, the
 * descriptor of the SharedMemory the MemoryFile wraps.
 */
object MemoryFileMirror {

    @JvmField
    val getFileDescriptor = GetFileDescriptor()

    class GetFileDescriptor {
        fun call(memoryFile: MemoryFile): FileDescriptor {
            return try {
                MemoryFile::class.java.getDeclaredMethod("getFileDescriptor").invoke(memoryFile) as FileDescriptor
            } catch (e: NoSuchMethodException) {
                val field = MemoryFile::class.java.getDeclaredField("mSharedMemory")
                field.isAccessible = true
                (field.get(memoryFile) as SharedMemory).fileDescriptor
            }
        }
    }
}
